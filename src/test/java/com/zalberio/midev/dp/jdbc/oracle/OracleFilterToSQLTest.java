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
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.filter.EnvelopeFilter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OracleFilterToSQLTest
{
    private static final SpatialInfo LONG_LAT = new SpatialInfo(CoordSysConstants.longLatWGS84);

    @Test
    void envelopeFilterIsAnSdoFilterOnAnOptimizedRectangle()
    {
        final FeatureMetadata metadata = new FeatureMetadata(new IAttributeDefinition[] {
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("GEOM", LONG_LAT) });
        final ITableMetadata table = MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(new FeatureCollection(metadata))).getMetadata();
        final OracleFilterToSQL toSQL = new OracleFilterToSQL(new SyntaxSupport(
                new JDBCConnectionProperties(false, "u", ".", "\"", "Oracle", "19", false, null),
                JDBCSyntaxDefinition.getInstance("<>", false, "")));

        final String sql = toSQL.toSQL(new EnvelopeFilter("GEOM", new Envelope(-10, 40, 5, 50, LONG_LAT)), table).getSQL();

        assertEquals("MDSYS.SDO_FILTER(\"GEOM\", MDSYS.SDO_GEOMETRY(2003, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3),"
                + " MDSYS.SDO_ORDINATE_ARRAY(-10.0,40.0,5.0,50.0)))='TRUE'", sql);
    }
}
