/*
 * Checks the SQL that SAPHanaFilterToSQL writes for spatial filters on an in-memory table whose
 * only column is the geometry "geom". Envelope, distance and envelopes-intersect filters become
 * method calls on the quoted column, and the geometry is sent as a bound WKB parameter tagged with
 * the column's SRID. The tests decode that parameter back to check it, and also cover select-list
 * rendering and the LIMIT/OFFSET tail added by SpatialFilterExecutor.
 */
package com.zalberio.midev.dp.jdbc.hana;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
import com.zalberio.midev.dp.jdbc.SpatialFilterExecutor;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.List;

import org.junit.jupiter.api.Test;

class SAPHanaFilterToSQLTest
{
    /**
     * Projected 3857 spatial info shared by the tests; it appears as the SRID 3857 in the expected
     * SQL.
     */
    private static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    /**
     * The double quote given here is the identifier quote seen around every column name below, and
     * "AS" is the alias keyword seen in the rendered select list.
     */
    private static final SAPHanaFilterToSQL TO_SQL = new SAPHanaFilterToSQL(new SyntaxSupport(
            new JDBCConnectionProperties(false, "u", ".", "\"", "HDB", "2", false, null),
            JDBCSyntaxDefinition.getInstance("<>", false, "AS")));

    /** A table with a geometry column "geom" in the given coordinate system. */
    private static ITableMetadata table(final SpatialInfo spatialInfo)
    {
        // Only the metadata is needed, so the table wraps a feature collection that contains no
        // features.
        final FeatureMetadata metadata = new FeatureMetadata(new IAttributeDefinition[] {
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("geom", spatialInfo) });
        return MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(new FeatureCollection(metadata))).getMetadata();
    }

    @Test
    void envelopeFilterIsAnIntersectionWithAWkbParameterInTheColumnsSrid()
    {
        final Envelope envelope = new Envelope(0, 0, 10, 20, MERCATOR);
        final SQLFragment<JDBCBoundParameter> sql = TO_SQL.toSQL(new EnvelopeFilter("geom", envelope), table(MERCATOR));

        // The column calls ST_Intersects on the geometry built from the first parameter, and the
        // method's result is compared to 1 to make it a condition.
        assertEquals("\"geom\".ST_Intersects(ST_GeomFromWKB(?,3857)) = 1", sql.getSQL());
        // The first parameter is the envelope as WKB; decoding it with the same spatial info gives
        // back an equal envelope, so the rectangle survives the round trip.
        assertEquals(envelope, WKBUtilities.fromWKB(MERCATOR, sql.getParams().get(0).getBinary()).getEnvelope());
        // Plain attribute names are quoted; an expression from toWKBFunction keeps ST_AsBinary()
        // after the quoted column and takes its alias with AS, while a null alias adds none.
        assertEquals("\"name\",\"geom\".ST_AsBinary() AS \"geom\"", TO_SQL.toString(new SelectList(List.of(
                new QueryAttribute("name", null), new QueryAttribute(TO_SQL.toWKBFunction("geom"), "geom"))), null));

        // The search's limit and offset end the statement as parameters.
        final SQLFragment.Builder<JDBCBoundParameter> paged = new SQLFragment.Builder<>();
        // An anonymous subclass calls applyLimitOffsetAndPagination from its instance initializer,
        // writing into paged; the executor object itself is not used again.
        new SpatialFilterExecutor(TO_SQL)
        {
            { applyLimitOffsetAndPagination(null, 2, 1, paged); }
        };
        // Neither number appears in the text; both are placeholders.
        assertEquals(" LIMIT ? OFFSET ?", paged.toSQLFragment().getSQL());
        // The second parameter holds 1, so the call's 2 and 1 end up as limit and offset in that
        // order.
        assertEquals(1, paged.toSQLFragment().getParams().get(1).getInt());
    }

    /** A metre column measures distances with ST_WithinDistance; a long/lat one uses the buffer. */
    @Test
    void distanceAndEnvelopeRelations()
    {
        final DistanceFilter near = new DistanceFilter("geom", new GeometryFactory(MERCATOR).newPoint(new DirectPosition(5, 5)),
                new Length(1, LinearUnit.KILOMETER), DistanceFilterType.INTERSECTS);
        // On the 3857 column the distance becomes its own placeholder after the WKB point.
        final SQLFragment<JDBCBoundParameter> sql = TO_SQL.toSQL(near, table(MERCATOR));
        assertEquals("\"geom\".ST_WithinDistance(ST_GeomFromWKB(?,3857),?) = 1", sql.getSQL());
        // The 1 km length is converted before binding: 1 kilometre gives 1000 in the second
        // parameter.
        assertEquals(1000, sql.getParams().get(1).getDouble(), 1e-9);

        final SpatialInfo longLat = new SpatialInfo(CoordSysConstants.longLatWGS84);
        // The same filter on a 4326 column gives no distance placeholder and no ST_WithinDistance;
        // only the SRID in the call changes.
        assertEquals("\"geom\".ST_Intersects(ST_GeomFromWKB(?,4326)) = 1", TO_SQL.toSQL(new DistanceFilter("geom",
                new GeometryFactory(longLat).newPoint(new DirectPosition(5, 5)), new Length(1, LinearUnit.KILOMETER),
                DistanceFilterType.INTERSECTS), table(longLat)).getSQL());

        // Both sides are reduced with ST_Envelope, so the test expects only bounding boxes to be
        // compared.
        assertEquals("\"geom\".ST_Envelope().ST_Intersects(ST_GeomFromWKB(?,3857).ST_Envelope()) = 1",
                TO_SQL.toSQL(new GeometryFilter("geom", GeometryOperator.ENVELOPES_INTERSECT,
                        new GeometryFactory(MERCATOR).newPoint(new DirectPosition(5, 5))), table(MERCATOR)).getSQL());
    }
}
