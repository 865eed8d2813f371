/*
 * Runs the PostGIS data provider against a live server. Before each test, openPlaces drops and
 * refills midev_places with three Web Mercator points. It then opens the table through a JDBC data
 * source whose id column is marked read-only. The tests search that table with envelope, distance,
 * key and attribute filters, insert and update features, and read names back through the names
 * helpers, which sort by name and dispose the cursor. Setup SQL goes through
 * PostGISTestServer.execute, which skips a test when no server answers.
 */
package com.zalberio.midev.dp.jdbc.postgis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.JDBCDataSource;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.update.FilterUpdate;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PostGISDataProviderTest
{
    /**
     * SRID 3857 matches the declared type of every geometry column the tests create; its
     * coordinates are metres, which the distance test relies on.
     */
    private static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    /**
     * Only the two columns the assertions read; the serial id is left out.
     */
    private static final SelectList NAME_AND_GEOM = new SelectList(new String[] { "name", "geom" });

    private JDBCDataSource m_dataSource;

    /**
     * Reopened over the rebuilt table before every test, so inserts and updates in one test never
     * reach another.
     */
    private IDataSourceTable m_table;

    /** A fresh table of three points in web Mercator, opened through the provider. */
    @BeforeEach
    void openPlaces()
    {
        // Dropping first makes each test start from exactly Oslo (100,100), Lima (500,100) and
        // Quito (900,900), whatever an earlier run left behind.
        PostGISTestServer.execute("DROP TABLE IF EXISTS midev_places",
                "CREATE TABLE midev_places (id serial PRIMARY KEY, name varchar(40), geom geometry(Point, 3857))",
                "INSERT INTO midev_places (name, geom) VALUES"
                        + " ('Oslo', ST_SetSRID(ST_MakePoint(100, 100), 3857)),"
                        + " ('Lima', ST_SetSRID(ST_MakePoint(500, 100), 3857)),"
                        + " ('Quito', ST_SetSRID(ST_MakePoint(900, 900), 3857))");
        final JDBCDataSource dataSource = m_dataSource = PostGISDataProvider.getInstance().openDataSource(
                JDBCConnectionDefinitionFactory.createByUrl(PostGISTestServer.URL, PostGISTestServer.USER,
                        PostGISTestServer.PASSWORD));
        // The serial key is made by the database on insert.
        final ColumnHint generatedKey = new ColumnHint("id");
        // Read-only keeps the provider from writing id on insert, so the serial fills it and
        // insert hands back the generated key.
        generatedKey.setReadOnly(true);
        m_table = dataSource.openTable(dataSource.createNamedTableDefinition(null, "midev_places", List.of(generatedKey)));
    }

    /**
     * Sorting by name makes the expected lists alphabetical rather than in insert order.
     */
    private List<String> names(final IFilter filter)
    {
        return names(new FilterSearch(NAME_AND_GEOM, filter, "name"));
    }

    private List<String> names(final FilterSearch search)
    {
        final ICursor cursor = m_table.search(search);
        final List<String> names = new ArrayList<>();
        while (cursor.hasNext())
        {
            names.add(cursor.next().getString("name"));
        }
        cursor.dispose();
        return names;
    }

    @Test
    void readsGeometriesSearchesByEnvelopeAndInserts()
    {
        // The column's coordinate system is taken from the SRID in its geometry(Point, 3857) type.
        assertEquals(CoordSysConstants.projected3857, ((IGeometryAttributeDefinition) m_table.getMetadata()
                .getAttributeDefinitions().get("geom")).getSpatialInfo().getCoordSys());
        // The box 0..600 by 0..200 holds Oslo and Lima but not Quito at (900,900).
        assertEquals(List.of("Lima", "Oslo"), names(new EnvelopeFilter("geom", new Envelope(0, 0, 600, 200, MERCATOR))));

        // This box surrounds Lima alone, so next() can be called once without hasNext(), and no
        // sort is needed.
        final ICursor lima = m_table.search(new FilterSearch(NAME_AND_GEOM, new EnvelopeFilter("geom",
                new Envelope(400, 0, 600, 200, MERCATOR)), null));
        final Point position = (Point) lima.next().getFeatureGeometry("geom");
        lima.dispose();
        assertEquals(500, position.getX(), 1e-9);
        assertEquals(100, position.getY(), 1e-9);

        // The feature carries only name and geom; id is left for the database.
        final Feature feature = new Feature(new FeatureMetadata(new IAttributeDefinition[] {
                m_table.getMetadata().getAttributeDefinitions().get("name"),
                m_table.getMetadata().getAttributeDefinitions().get("geom") }));
        feature.setString("name", "Accra");
        feature.setFeatureGeometry("geom", new Point(MERCATOR, new DirectPosition(300, 700)));
        final IKey key = m_table.insert(feature);

        // The returned key is searched for in its string form, the form KeyFilter takes.
        final ICursor byKey = m_table.search(new FilterSearch(NAME_AND_GEOM, new KeyFilter(Set.of(key.toString())), null));
        final IFeature inserted = byKey.next();
        byKey.dispose();
        assertEquals("Accra", inserted.getString("name"));
        assertEquals(300, ((Point) inserted.getFeatureGeometry("geom")).getX(), 1e-9);
        // Only Accra at (300,700) falls in 250..350 by 650..750.
        assertEquals(List.of("Accra"), names(new EnvelopeFilter("geom", new Envelope(250, 650, 350, 750, MERCATOR))));
        // In name order the four rows are Accra, Lima, Oslo and Quito; the arguments 2 and 1 give
        // two rows after skipping one, so Lima and Oslo.
        assertEquals(List.of("Lima", "Oslo"), names(new FilterSearch(NAME_AND_GEOM, null, "name", null, 2, 1)));
    }

    /** Distances in the metre-based column: ST_DWithin for the points near, the buffer for those beyond. */
    @Test
    void distanceFiltersKeepNearAndBeyondApart()
    {
        final Point oslo = new Point(MERCATOR, new DirectPosition(100, 100));
        final Length distance = new Length(450, LinearUnit.METER);
        // Lima lies 400 m from Oslo, inside 450 m, and Oslo itself at 0 m, so both intersect the
        // distance.
        assertEquals(List.of("Lima", "Oslo"), names(new DistanceFilter("geom", oslo, distance, DistanceFilterType.INTERSECTS)));
        // Quito lies sqrt(800² + 800²) ≈ 1131 m away, so it alone is entirely beyond 450 m.
        assertEquals(List.of("Quito"), names(new DistanceFilter("geom", oslo, distance, DistanceFilterType.ENTIRELY_BEYOND)));
    }

    /** PostgreSQL has no boolean = integer: a boolean column is filtered with a boolean. */
    @Test
    void filtersABooleanColumn()
    {
        PostGISTestServer.execute("DROP TABLE IF EXISTS midev_ports",
                "CREATE TABLE midev_ports (name varchar(40) PRIMARY KEY, open boolean)",
                "INSERT INTO midev_ports VALUES ('Oslo', true), ('Lima', false)");
        // No column hints are given because name is the key and nothing is generated. Filtering
        // open = false must compare with a boolean value, and only Lima matches.
        final ICursor cursor = m_dataSource.openTable(null, "midev_ports").search(new FilterSearch(
                new SelectList(new String[] { "name" }), new AttributeFilter("open", ComparisonOperator.EQUAL, new AllType(false)), null));
        assertEquals("Lima", cursor.next().getString("name"));
        cursor.dispose();
    }

    /** The SDK writes an area as a multi-polygon; a Polygon column gets its one polygon. */
    @Test
    void insertsAnAreaIntoAPolygonColumn()
    {
        PostGISTestServer.execute("DROP TABLE IF EXISTS midev_areas",
                "CREATE TABLE midev_areas (name varchar(40) PRIMARY KEY, geom geometry(Polygon, 3857))");
        final IDataSourceTable areas = m_dataSource.openTable(null, "midev_areas");
        final Feature feature = new Feature(new FeatureMetadata(areas.getMetadata().getAttributeDefinitions()));
        feature.setString("name", "Lagos");
        // An envelope of 0..10 by 0..20 is turned into a feature geometry; reading it back must
        // give the same envelope.
        feature.setFeatureGeometry("geom", GeometryUtilities.convertToFeatureGeometry(new Envelope(0, 0, 10, 20, MERCATOR)));
        areas.insert(feature);
        final ICursor cursor = areas.search(new FilterSearch(NAME_AND_GEOM, null, null));
        assertEquals(new Envelope(0, 0, 10, 20, MERCATOR), cursor.next().getFeatureGeometry("geom").getEnvelope());
        cursor.dispose();
    }

    /** An update by filter writes the new point as WKB in the column's SRID. */
    @Test
    void updatesAGeometryByFilter()
    {
        // The update reports one changed row, Oslo's, which moves from (100,100) to (300,700).
        assertEquals(1, ((IUpdateableDataSourceTable) m_table).update(new FilterUpdate(
                Map.of("geom", new AllType(new Point(MERCATOR, new DirectPosition(300, 700)))),
                new AttributeFilter("name", ComparisonOperator.EQUAL, new AllType("Oslo")))));
        // Nothing is inserted in this test, so Oslo is now the only point in the box.
        assertEquals(List.of("Oslo"), names(new EnvelopeFilter("geom", new Envelope(250, 650, 350, 750, MERCATOR))));
    }
}
