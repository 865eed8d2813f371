/*
 * Moves feature geometries between attribute values and GeoPackage BLOB columns. load reads the
 * column bytes and fromExternalRepresentation decodes them with the persistence-layer
 * GeoPackageUtilities.read using the SpatialInfo fixed at construction. bind encodes with
 * GeoPackageUtilities.write and sets the bytes, or a typed BLOB NULL.
 * GeoPackageGeometryHandlerFactory caches one instance per SpatialInfo.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

final class GeoPackageGeometryHandler implements IJDBCCustomTypeHandler<byte[]> {
    /**
     * Passed to setNull so the driver receives a null typed as BLOB.
     */
    private static final int SQLTYPE = Types.BLOB;

    /**
     * Applied to every geometry this handler decodes; encoding does not use it.
     */
    private final SpatialInfo m_spatialInfo;

    GeoPackageGeometryHandler(final SpatialInfo spatialInfo) {
        m_spatialInfo = spatialInfo;
    }

    @Override
    public void load(final ResultSet jdbcResultSet, final int index, final IAttributeValue attribute, final IAttributeDefinition attributeDefinition) {
        try {
            // getBytes returns null for SQL NULL, which fromExternalRepresentation turns into a
            // null attribute.
            final byte[] blob = jdbcResultSet.getBytes(index);
            fromExternalRepresentation(blob, attribute, attributeDefinition);
        } catch (final SQLException ex) {
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    public void bind(final IAttributeValue attribute, final PreparedStatement preparedStatement, final int paramIdx, final Connection connection) {
        ArgumentValidator.assertNotNullReference("preparedStatement", preparedStatement);
        try {
            // A null attribute reference and a null value are treated alike and handled here,
            // before toExternalRepresentation, which dereferences the attribute.
            if ((attribute == null) || attribute.isNull()) {
                preparedStatement.setNull(paramIdx, SQLTYPE);
            } else {
                preparedStatement.setObject(paramIdx, toExternalRepresentation(attribute, connection));
            }
        } catch (final SQLException ex) {
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.FEATURE_GEOMETRY;
    }

    @Override
    public byte[] toExternalRepresentation(final IAttributeValue attribute, final Connection connection) {
        if (attribute.isNull()) {
            return null;
        }
        return com.zalberio.midev.persistence.geopackage.GeoPackageUtilities.write(attribute.getFeatureGeometry());
    }

    @Override
    public void fromExternalRepresentation(final byte[] externalRepresentation, final IAttributeValue attribute, final IAttributeDefinition attributeDefinition) {
        // The attribute must be non-null even when the bytes are null.
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        if (externalRepresentation == null) {
            attribute.setNull();
        } else {
            attribute.setFeatureGeometry(com.zalberio.midev.persistence.geopackage.GeoPackageUtilities.read(m_spatialInfo,externalRepresentation));
        }
    }
}
