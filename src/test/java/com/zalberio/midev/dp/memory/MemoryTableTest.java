/*
 * Tests searches on an in-memory table of eight cities: logical, LIKE and comparison filters,
 * select-list renames, ordering with limit and offset, a parsed query language aggregate, an
 * aggregating search, and nearest and distance-to-edge filters. Each test gets a fresh table from
 * cities(). Every city's point sits at x = pop, y = 0, so a distance from a search point on the x
 * axis is just the difference in population. The column helper drains a cursor and disposes it.
 */
package com.zalberio.midev.dp.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MemoryTableTest
{
    /**
     * A non-earth plane in metres, so distances are plain Cartesian differences.
     */
    static final SpatialInfo PLANE = SpatialInfo.create(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));

    static IPoint point(double x, double y)
    {
        return new GeometryFactory(PLANE).newPoint(new DirectPosition(x, y));
    }

    /** name, state, pop, Obj (a point at x = pop, y = 0). */
    static MemoryTable cities()
    {
        // The order of these definitions fixes the column indices 0 to 3 used by getString(index)
        // and similar calls.
        final List<IAttributeDefinition> definitions = List.of(
                AttributeDefinitionFactory.createStringAttributeDefinition("name", 20),
                AttributeDefinitionFactory.createStringAttributeDefinition("state", 2),
                AttributeDefinitionFactory.createIntegerAttributeDefinition("pop"),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", PLANE));
        final FeatureMetadata metadata = new FeatureMetadata(definitions);
        final FeatureCollection fc = new FeatureCollection("cities", metadata);
        final Object[][] rows = {{"Albany", "NY", 100}, {"Boston", "MA", 600}, {"Austin", "TX", 900},
            {"Newark", "NJ", 300}, {"Fresno", "CA", 500}, {"Nashua", "NH", 80},
            {"Buffalo", "NY", 250}, {"Dallas", "TX", 700}};
        for (Object[] row : rows)
        {
            final Feature feature = new Feature(metadata);
            feature.setString("name", (String) row[0]);
            feature.setString("state", (String) row[1]);
            feature.setInt("pop", (Integer) row[2]);
            // With the point at (pop, 0), a search from (520, 0) finds Fresno (500) at distance
            // 20.
            feature.setFeatureGeometry("Obj", point((Integer) row[2], 0));
            fc.add(feature);
        }
        // Each call opens its own data source and table, so no test sees another test's table.
        final MemoryDataSource source =
                MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition());
        return source.openTable(new MemoryTableDefinition(fc));
    }

    /**
     * Reads every remaining row of one column as a string, using null where the value is null. It
     * then disposes the cursor, so the cursor cannot be read again.
     */
    static List<String> column(ICursor cursor, int index)
    {
        final List<String> values = new ArrayList<>();
        while (cursor.hasNext())
        {
            final IFeature feature = cursor.next();
            values.add(feature.isNull(index) ? null : feature.getString(index));
        }
        cursor.dispose();
        return values;
    }

    @Test
    void filterSearchWithAndOrLikeSelectListOrderLimitOffset()
    {
        // (state LIKE 'N%' OR state = 'CA') AND pop > 90, names renamed, by pop descending, 2 after the first
        final LogicalFilter filter = LogicalFilter.andFilter(
                LogicalFilter.orFilter(new LikeFilter("state", new AllType("N%"), null),
                        new AttributeFilter("state", ComparisonOperator.EQUAL, new AllType("CA"))),
                new AttributeFilter("pop", ComparisonOperator.GREATER_THAN, new AllType(90)));
        // Matches are Albany 100, Newark 300, Fresno 500 and Buffalo 250; Nashua (NH, 80) fails
        // pop > 90.
        final SelectList select = new SelectList();
        select.add("name", "city");
        select.add("pop");
        // By the test's own comment and result, the last two arguments take two rows after
        // skipping one. Descending by pop gives Fresno, Newark, Buffalo, Albany, so Fresno is
        // skipped and Newark and Buffalo are returned.
        final ICursor cursor = cities().search(
                new FilterSearch(select, filter, "pop", OrderByDirection.DESCENDING, 2, 1));
        // The rename shows up in the cursor's definitions, and only the two selected columns are
        // present.
        assertEquals("city", cursor.getAttributeDefinitions().get(0).getName());
        assertEquals(2, cursor.getAttributeDefinitions().size());
        assertEquals(List.of("Newark", "Buffalo"), column(cursor, 0));
    }

    @Test
    void misqlAggregateWithGroupByAndOrderBy()
    {
        // Nashua (80) fails pop >= 100. The groups are NY 2/350, TX 2/1600, MA 1/600, NJ 1/300 and
        // CA 1/500. Ordering by count descending, then by state, gives NY, TX, CA, MA, NJ, and
        // LIMIT 3 keeps the first three.
        final MISqlParser parser = MISqlParser.parseQuery(
                "SELECT state, Count(*) AS n, Sum(pop) FROM cities "
                        + "WHERE pop >= 100 GROUP BY state ORDER BY n DESC, state LIMIT 3");
        final ICursor cursor = cities().search(parser.getSearch());
        final List<String> rows = new ArrayList<>();
        while (cursor.hasNext())
        {
            final IFeature f = cursor.next();
            // The Sum(pop) column has no alias, so it is read by position.
            rows.add(f.getString(0) + f.getInt(1) + "/" + f.getInt(2));
        }
        assertEquals(List.of("NY2/350", "TX2/1600", "CA1/500"), rows);
    }

    @Test
    void aggregatingSearchGroupsCountsAndOrders()
    {
        // 'N_' matches exactly two-letter states starting with N: NY, NJ and NH.
        final AggregatingSelectList select = new AggregatingSelectList();
        select.add("state", AggregatingOperation.GROUP_BY);
        select.add("*", "n", AggregatingOperation.COUNT_ALL);
        select.add("pop", "top", AggregatingOperation.MAX);
        final ICursor cursor = cities().search(new AggregatingSearch(select,
                new LikeFilter("state", new AllType("N_"), null), "top", OrderByDirection.DESCENDING));
        final List<String> rows = new ArrayList<>();
        while (cursor.hasNext())
        {
            final IFeature f = cursor.next();
            // The COUNT_ALL column is read with getLong, and the MAX column with getInt.
            rows.add(f.getString(0) + f.getLong(1) + "/" + f.getInt(2));
        }
        // NJ has max 300, NY has 2 rows with max 250 (Albany 100, Buffalo 250), NH has max 80.
        // Ordering by top descending gives NJ, NY, NH.
        assertEquals(List.of("NJ1/300", "NY2/250", "NH1/80"), rows);
    }

    @Test
    void nearestAndDistanceToEdgeComeInDistanceOrder()
    {
        // The distances from 520 are Fresno 20, Boston 80, Dallas 180, Newark 220 and the rest
        // farther, so three candidates give those three in that order.
        final NearestFilter nearest = NearestFilter.newBuilder("Obj", point(520, 0)).maxCandidates(3)
                .distanceColumn("d").build();
        // Naming "d" in the select list puts the filter's distance output at index 1.
        final ICursor cursor = cities().search(new FilterSearch(new String[] {"name", "d"}, nearest, null));
        final List<String> names = new ArrayList<>();
        final List<Double> distances = new ArrayList<>();
        while (cursor.hasNext())
        {
            final IFeature f = cursor.next();
            names.add(f.getString(0));
            distances.add(f.getDouble(1));
        }
        assertEquals(List.of("Fresno", "Boston", "Dallas"), names);
        assertEquals(List.of(20.0, 80.0, 180.0), distances);

        // From 290 the nearest points are Newark (10) and Buffalo (40), and maxCandidates(2) keeps
        // just those.
        final DistanceToEdgeFilter toEdge = DistanceToEdgeFilter.newBuilder("Obj", point(290, 0), "dist", LinearUnit.METER, "within")
                .maxCandidates(2).build();
        assertEquals(List.of("Newark", "Buffalo"),
                column(cities().search(new FilterSearch(new String[] {"name"}, toEdge, null)), 0));
    }

    @Test
    void distanceToEdgeKeepsTheWithinFeatureFarthestFromTheEdgeWhateverItsPlace()
    {
        final List<IAttributeDefinition> definitions = List.of(
                AttributeDefinitionFactory.createStringAttributeDefinition("name", 20),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", PLANE));
        final FeatureMetadata metadata = new FeatureMetadata(definitions);
        final FeatureCollection fc = new FeatureCollection("squares", metadata);
        // Three squares centred on the origin with half-widths 1, 3 and 10, each ring closed by
        // repeating its first corner.
        for (int half : new int[] {1, 3, 10})
        {
            final DirectPositionArray dpa = new DirectPositionArray();
            dpa.add(-half, -half);
            dpa.add(half, -half);
            dpa.add(half, half);
            dpa.add(-half, half);
            dpa.add(-half, -half);
            final Feature feature = new Feature(metadata);
            feature.setString("name", "square" + half);
            feature.setFeatureGeometry("Obj", new MultiPolygon(PLANE, new Polygon(PLANE,
                    new Ring(PLANE, new LineString(PLANE, dpa)), Collections.emptyList())));
            fc.add(feature);
        }
        final MemoryTable squares = MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(fc));
        // The origin lies inside every square, at distances 1, 3 and 10 from their edges.
        final DistanceToEdgeFilter toEdge = DistanceToEdgeFilter.newBuilder("Obj", point(0, 0), "dist", LinearUnit.METER, "within")
                .maxCandidates(2).build();
        // Only two are kept, and they are the two farthest from an edge, largest first. square10
        // is added last but still comes first.
        assertEquals(List.of("square10", "square3"),
                column(squares.search(new FilterSearch(new String[] {"name"}, toEdge, null)), 0));
    }

    @Test
    void distanceToEdgeGivesItsOutputColumnsWhereTheSelectListNamesThem()
    {
        final DistanceToEdgeFilter toEdge = DistanceToEdgeFilter.newBuilder("Obj", point(290, 0), "dist", LinearUnit.METER, "within")
                .maxCandidates(1).build();
        // The select list puts name, the "dist" output and the "within" output at indices 0, 1 and
        // 2.
        final IFeature f = cities().search(new FilterSearch(new String[] {"name", "dist", "within"}, toEdge, null)).next();
        // Newark at x = 300 is 10 from the search point at 290, and within reads false for this
        // point feature.
        assertEquals("Newark 10.0 false", f.getString(0) + " " + f.getDouble(1) + " " + f.getBoolean(2));
    }
}
