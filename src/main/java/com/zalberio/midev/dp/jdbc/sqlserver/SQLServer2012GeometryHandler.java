package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Package-protected IJDBCCustomTypeHandler that maps geometryType SQL data type to MapInfo geometry attribute type.
 * This class customizes SQL Server specific get, bind and load methods based on the series of actions involved during attribute loading (one attribute at time).
 */
final class SQLServer2012GeometryHandler implements IJDBCCustomTypeHandler<byte[]> {

    private static final int SQLTYPE = Types.VARBINARY;

    /**
     * Needed on every read, because WKB carries no coordinate system and one must be supplied to
     * the parser.
     */
    private final SpatialInfo m_spatial_info;

    /**
     * constructs a new instance from its attribute definition.
     */
    SQLServer2012GeometryHandler(IGeometryAttributeDefinition attributeDefinition) {
        ArgumentValidator.assertNotNullReference("attributeDefinition", attributeDefinition);

        m_spatial_info = attributeDefinition.getSpatialInfo();
    }


    /**
     * Load the database value contained in a ResultSet into an IAttributeValue
     */
    @Override
    public void load(ResultSet jdbcResultSet, int index, IAttributeValue attribute, IAttributeDefinition attributeDefinition) {

        try {
            byte[] blob = jdbcResultSet.getBytes(index);

            fromExternalRepresentation(blob, attribute, attributeDefinition);
        }
        catch (SQLException ex) {
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        }

    }

    /**
     * Write the mapinfo feature attribute value into a index in a prepared statement
     */
    public void bind(final IAttributeValue attribute, PreparedStatement preparedStatement, int paramIdx, Connection connection) {


        try {

            // No null check on preparedStatement here, so a null statement fails only when a
            // setter is called on it.
            if (attribute == null || attribute.isNull()) {
                preparedStatement.setNull(paramIdx,SQLTYPE);
            } else {
                preparedStatement.setObject(paramIdx, toExternalRepresentation(attribute,connection));
            }

        }
        catch (SQLException ex) {

            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        }


    }

    @Override
    public AttributeType getAttributeType() {

        return AttributeType.FEATURE_GEOMETRY;
    }

    @Override
    public byte[] toExternalRepresentation(IAttributeValue attribute, Connection connection) {
        byte[] serialized = null;

        if (!attribute.isNull()) {

            // write as wkb
            serialized = WKBUtilities.toWKB(attribute.getFeatureGeometry());
        }

        return serialized;
    }

    @Override
    public void fromExternalRepresentation(byte[] externalRepresentation, IAttributeValue attribute,
            IAttributeDefinition attributeDefinition) {
        ArgumentValidator.assertNotNullReference("attribute", attribute);

        if (externalRepresentation == null) {
            attribute.setNull();
        } else {
            // The stored bytes must be WKB, or decoding fails.
            attribute.setFeatureGeometry(WKBUtilities.fromWKB(m_spatial_info, externalRepresentation));
        }
    }


}
