/*
 * Checks the Oracle Spatial SQL that OracleFilterToSQL writes for an envelope filter, a nearest
 * filter and a geometry join. Each case runs against an in-memory table whose only column is the
 * long/lat geometry "GEOM". Geometries are written inline as MDSYS.SDO_GEOMETRY constructors with
 * SRID 4326 instead of bound parameters, so the SQL text alone shows the complete query.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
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
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.NearestFilter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OracleFilterToSQLTest
{
    private static final SpatialInfo LONG_LAT = new SpatialInfo(CoordSysConstants.longLatWGS84);

    private static final OracleFilterToSQL TO_SQL = new OracleFilterToSQL(new SyntaxSupport(
            new JDBCConnectionProperties(false, "u", ".", "\"", "Oracle", "19", false, null),
            JDBCSyntaxDefinition.getInstance("<>", false, "")));

    /** A table with a geometry column "GEOM" in long/lat. */
    private static ITableMetadata table()
    {
        // Only the metadata is used, so the feature collection behind the table stays empty.
        final FeatureMetadata metadata = new FeatureMetadata(new IAttributeDefinition[] {
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("GEOM", LONG_LAT) });
        return MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(new FeatureCollection(metadata))).getMetadata();
    }

    @Test
    void envelopeFilterIsAnSdoFilterOnAnOptimizedRectangle()
    {
        // The envelope runs from (-10,40) to (5,50) in long/lat.
        final String sql = TO_SQL.toSQL(new EnvelopeFilter("GEOM", new Envelope(-10, 40, 5, 50, LONG_LAT)), table()).getSQL();

        // Gtype 2003 is a 2D polygon, and element info 1,1003,3 marks an optimized rectangle given
        // by its two corners, lower-left then upper-right: -10,40 and 5,50.
        assertEquals("MDSYS.SDO_FILTER(\"GEOM\", MDSYS.SDO_GEOMETRY(2003, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3),"
                + " MDSYS.SDO_ORDINATE_ARRAY(-10.0,40.0,5.0,50.0)))='TRUE'", sql);
    }

    /** A nearest filter built with no distance limit asks SDO_NN for its candidates. */
    @Test
    void nearestFilterWithoutDistanceIsAnSdoNN()
    {
        // The builder is given only the column and the point (5,50); no distance limit is set.
        final NearestFilter nearest = NearestFilter.newBuilder("GEOM", new Point(LONG_LAT, new DirectPosition(5, 50))).build();

        // Gtype 2001 is a 2D point stored in SDO_POINT_TYPE with a NULL Z. sdo_num_res=1 asks for
        // one nearest candidate measured in metres, and the final 1 is the operator label of
        // SDO_NN.
        assertEquals("SDO_NN(\"GEOM\", MDSYS.SDO_GEOMETRY(2001, 4326, MDSYS.SDO_POINT_TYPE(5.0, 50.0, NULL), NULL, NULL),"
                + " 'sdo_num_res=1 unit=M', 1) = 'TRUE'", TO_SQL.toSQL(nearest, table()).getSQL());
    }

    /** Intersects-envelope relates the left geometry itself to the right one's bounding box. */
    @Test
    void intersectsEnvelopeJoinKeepsTheLeftGeometry()
    {
        // The qualified names "A.GEOM" and "B.GEOM" are quoted part by part. The left geometry is
        // related as it is, while the right one is reduced to its minimum bounding rectangle with
        // SDO_GEOM.SDO_MBR; the result is then compared to 'TRUE' with mask=anyinteract.
        assertEquals("(MDSYS.SDO_RELATE(\"A\".\"GEOM\", SDO_GEOM.SDO_MBR(\"B\".\"GEOM\"), 'mask=anyinteract querytype=window')='TRUE')",
                TO_SQL.toSQL(new GeometryJoinFilter("A.GEOM", GeometryOperator.INTERSECTS_ENVELOPE, "B.GEOM"), table()).getSQL());
    }
}
