/*
 * Converts feature geometry attributes to and from the binary form SQL Server stores, using a
 * reader and a writer that the constructor builds once from the column's attribute definition.
 * Reading goes through load, which fetches the column bytes, and then fromExternalRepresentation,
 * which maps null bytes to a null attribute and decodes anything else. Writing goes through bind,
 * which sets a VARBINARY null for an absent or null-valued attribute and otherwise binds the bytes
 * from toExternalRepresentation.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.dp.jdbc.sqlserver.geometry.SQLServerGeometryReader;
import com.zalberio.midev.dp.jdbc.sqlserver.geometry.SQLServerGeometryWriter;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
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
final class SQLServer2008GeometryHandler implements IJDBCCustomTypeHandler<byte[]> {

    /**
     * JDBC type passed to setNull when a null geometry is bound.
     */
    private static final int SQLTYPE = Types.VARBINARY;

    /**
     * The reader also receives the column's spatial info; both reader and writer get the same
     * geography flag, so reads and writes of one column treat its values alike.
     */
    private SQLServerGeometryReader m_GeometryReader;
    private SQLServerGeometryWriter m_GeometryWriter;

    /**
     * constructs a new instance from its attribute definition.
     */
    SQLServer2008GeometryHandler(IGeometryAttributeDefinition attributeDefinition) {
        ArgumentValidator.assertNotNullReference("attributeDefinition", attributeDefinition);

        SpatialInfo spatialInfo = attributeDefinition.getSpatialInfo();
        // Derived once from the column type and shared by the reader and the writer.
        boolean isGeography =  SQLServerDataProviderUtilities.isGeographyColumnType(attributeDefinition);

        m_GeometryReader = new SQLServerGeometryReader(spatialInfo, isGeography);
        m_GeometryWriter = new SQLServerGeometryWriter(isGeography);
    }


    /**
     * Load the database value contained in a ResultSet into an IAttributeValue
     */
    @Override
    public void load(ResultSet jdbcResultSet, int index, IAttributeValue attribute, IAttributeDefinition attributeDefinition) {

        try {
            // getBytes returns null for SQL NULL, and fromExternalRepresentation turns that into a
            // null attribute.
            byte[] blob = jdbcResultSet.getBytes(index);

            fromExternalRepresentation(blob, attribute, attributeDefinition);
        }
        catch (SQLException ex) {
            // load declares no checked exception, so the driver's SQLException is wrapped with its
            // message kept.
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        }

    }

    /**
     * Write the mapinfo feature attribute value into a index in a prepared statement
     */
    public void bind(final IAttributeValue attribute, PreparedStatement preparedStatement, int paramIdx, Connection connection) {

        ArgumentValidator.assertNotNullReference("preparedStatement", preparedStatement);

        try {

            // A null reference and a null-valued attribute are bound the same way, so
            // toExternalRepresentation, which dereferences the attribute, is reached only with a
            // non-null value.
            if (attribute == null || attribute.isNull()) {
                preparedStatement.setNull(paramIdx,SQLTYPE);
            } else {
                // On this path isNull is false, so the writer's byte array is bound rather than
                // the null default.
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
        // Unlike bind, this method does not accept a null attribute reference; a null-valued
        // attribute yields null.
        byte[] serialized = null;

        if (!attribute.isNull()) {

            serialized = m_GeometryWriter.write(attribute.getFeatureGeometry());
        }

        return serialized;
    }

    @Override
    public void fromExternalRepresentation(byte[] externalRepresentation, IAttributeValue attribute,
            IAttributeDefinition attributeDefinition) {
        // The byte array may be null, but the target attribute may not.
        ArgumentValidator.assertNotNullReference("attribute", attribute);

        if (externalRepresentation == null) {
            attribute.setNull();
        }
        else
        {
            attribute.setFeatureGeometry(m_GeometryReader.read(externalRepresentation));
        }
    }




}
