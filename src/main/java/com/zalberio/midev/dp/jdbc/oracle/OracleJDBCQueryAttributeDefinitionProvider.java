/*
 * Builds attribute definitions for a table defined by a named Oracle query, not a stored table. It
 * finds the first geometry column hint, records its SRID in the hint metadata and checks positive
 * SRIDs against the coordinate system. Where the hint has no extents, it computes them by running
 * SDO_AGGR_MBR over the query. The updated hints then go to
 * JDBCUtilities.createAttributeDefinitions. The hint list is changed in place, so callers see the
 * new metadata and extents.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * JDBC implementation of {@link IAttributeDefinitionProvider} that inspects a named query.
 *
 * <h3>Thread safety</h3>
 * This class is thread safe.
 *
 */
class OracleJDBCQueryAttributeDefinitionProvider
        implements IAttributeDefinitionProvider
{
    /**
     * Each call returns a fresh instance; the object holds no fields.
     */
    public static OracleJDBCQueryAttributeDefinitionProvider getInstance()
    {
        return new OracleJDBCQueryAttributeDefinitionProvider();
    }

    private OracleJDBCQueryAttributeDefinitionProvider()
    {
    }

    public AttributeDefinitionCollection create(IJDBCTableDefinition tableDefinition, Connection connection,
                                                List<ColumnHint> columnHints,
                                                List<JDBCIndex> indices,
                                                IAttributeValueHandlerFactory attributeValueHandlerFactory,
                                                boolean isReadOnly)
    {
        // Only named-query definitions are accepted; any other table definition raises an
        // IllegalStateException with no message.
        if ( !(tableDefinition instanceof JDBCNamedQueryTableDefinition) )
        {
            throw new IllegalStateException();
        }
        JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition)tableDefinition;
        String query = queryTableDefinition.getQuery();

        // Hints must be enriched before definitions are created, since createAttributeDefinitions
        // reads them as they stand.
        updateColumnHintsWithExtents(query, columnHints, connection);
        return JDBCUtilities.createAttributeDefinitions(columnHints);
    }

    private void updateColumnHintsWithExtents(String query, List<ColumnHint> columnHints, Connection connection)
    {
        // Only the first FEATURE_GEOMETRY hint is handled; later geometry hints get no SRID
        // metadata or extents.
        ColumnHint geomColumnHint = findGeometryColumnHint(columnHints);
        if ( geomColumnHint != null )
        {
            String srid = geomColumnHint.getSrid();
            if ( srid != null )
            {
                // The SRID text must parse as an integer; for example "8307" becomes 8307, while a
                // non-numeric value throws NumberFormatException.
                int tableSrid = Integer.valueOf(srid);
                if ( tableSrid > 0 )
                {
                    OracleSRIDValidator.validate(tableSrid, connection, geomColumnHint.getSpatialInfo().getCoordSys());
                }
                else
                {
                    // an SRID of 0 or below is stored as null
                    srid = null;
                }
                // TABLE_SRID is written only when the hint carried an SRID, so a hint without one
                // gets no entry at all.
                geomColumnHint.getMetadata().put("TABLE_SRID", srid);
            }

            // Extents already present on the hint are kept, which avoids an aggregate query over
            // the whole result.
            if ( geomColumnHint.getExtents() == null )
            {
                geomColumnHint.setExtents(getExtents(query, geomColumnHint.getName(), geomColumnHint.getSpatialInfo(), connection));
            }
        }
    }

    private ColumnHint findGeometryColumnHint(List<ColumnHint> columnHints)
    {
        ColumnHint result = null;
        for(ColumnHint hint : columnHints)
        {
            if ( hint.getAttributeType() == AttributeType.FEATURE_GEOMETRY )
            {
                result = hint;
                break;
            }
        }
        return result;
    }

    /**
     * Example: column GEOM over query "select * from roads" runs SELECT SDO_AGGR_MBR("GEOM") from
     * (select * from roads) and returns that bounding box as an Envelope.
     */
    public Envelope getExtents(String query, String columnName, SpatialInfo spatialInfo, Connection connection)
    {
        String aggregateQuery =
                   "SELECT SDO_AGGR_MBR(\"" + columnName +
                   "\") from (" + query + ")";

        try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, aggregateQuery))
        {
            // The aggregate yields one row; a null value, as when the query returns no geometries,
            // leads to a null envelope.
            if ( resultSet.next() )
            {
                Object sdo_geom = resultSet.getObject(1);
                IGeometryAttributeDefinition attributeDefinition = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(columnName,
                        spatialInfo);
                IAttributeValue attributeValue = new AllType();
                // The Oracle value handler converts the raw SDO geometry into an AllType holder,
                // and its envelope is returned.
                IAttributeValueHandler handler = OracleAttributeValueHandlerFactory.getInstance().createHandler(attributeDefinition);
                if (sdo_geom != null) {
                    handler.fromExternalRepresentation(sdo_geom, attributeValue, attributeDefinition);
                    return attributeValue.getFeatureGeometry().getEnvelope();
                }
            }
            return null;
        }
        catch (SQLException ex)
        {
            // SQL errors are rethrown unchecked as JDBCDataProviderRuntimeException, keeping the
            // original as cause.
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
    }
}
