/*
 * Converts a geometry attribute to and from WKB bytes for JDBC result sets and statements. The
 * spatial info is taken once from the column's definition when the handler is built and is used to
 * decode every geometry read, so each handler belongs to one column. load reads the bytes at a
 * result-set index and passes them to fromExternalRepresentation, and bind encodes through
 * toExternalRepresentation or binds a VARBINARY null. SQLExceptions are rethrown unchecked as
 * JDBCDataProviderRuntimeException.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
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
 * Reads and writes a geometry column as WKB bytes, in the coordinate system of the column: the
 * statements select the column through the database's WKB function and make the geometry of the
 * bound bytes with the database's WKB constructor.
 */
public final class WKBGeometryHandler implements IJDBCCustomTypeHandler<byte[]>
{
    /**
     * Coordinate system given to every decoded geometry; it is set once and never changed.
     */
    private final SpatialInfo m_spatialInfo;

    public WKBGeometryHandler(final IGeometryAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attributeDefinition", attributeDefinition);
        m_spatialInfo = attributeDefinition.getSpatialInfo();
    }

    @Override
    public void load(final ResultSet jdbcResultSet, final int index, final IAttributeValue attribute,
                     final IAttributeDefinition attributeDefinition)
    {
        try
        {
            // A SQL NULL column gives null from getBytes, which the conversion turns into a null
            // attribute.
            fromExternalRepresentation(jdbcResultSet.getBytes(index), attribute, attributeDefinition);
        }
        catch (SQLException ex)
        {
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    public void bind(final IAttributeValue attribute, final PreparedStatement preparedStatement, final int paramIdx,
                     final Connection connection)
    {
        try
        {
            // A missing attribute and a null attribute both bind a SQL NULL typed VARBINARY, so
            // toExternalRepresentation is only reached with a non-null attribute.
            if (attribute == null || attribute.isNull())
            {
                preparedStatement.setNull(paramIdx, Types.VARBINARY);
            }
            else
            {
                preparedStatement.setBytes(paramIdx, toExternalRepresentation(attribute, connection));
            }
        }
        catch (SQLException ex)
        {
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    public AttributeType getAttributeType()
    {
        return AttributeType.FEATURE_GEOMETRY;
    }

    @Override
    public byte[] toExternalRepresentation(final IAttributeValue attribute, final Connection connection)
    {
        // Encoding uses only the geometry and never consults the connection; a null attribute
        // gives null bytes.
        return attribute.isNull() ? null : WKBUtilities.toWKB(attribute.getFeatureGeometry());
    }

    @Override
    public void fromExternalRepresentation(final byte[] externalRepresentation, final IAttributeValue attribute,
                                           final IAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        // Null bytes stand for SQL NULL, so the attribute is set null rather than decoded.
        if (externalRepresentation == null)
        {
            attribute.setNull();
        }
        else
        {
            // The definition passed in is not used here; decoding takes the spatial info captured
            // by the constructor.
            attribute.setFeatureGeometry(WKBUtilities.fromWKB(m_spatialInfo, externalRepresentation));
        }
    }
}
