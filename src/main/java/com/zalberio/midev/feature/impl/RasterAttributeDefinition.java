/*
 * Describes a raster dataset attribute. Its type is RASTER, it is never unique, and its width and
 * decimals are 0. It also holds its SpatialInfo and whether cell values are numeric.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IRasterAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;

/**
 * A raster dataset attribute; made through AttributeDefinitionFactory.
 */
public class RasterAttributeDefinition extends AttributeDefinition implements IRasterAttributeDefinition {

    private static final long serialVersionUID = 1L;

    private final SpatialInfo m_spatialInfo;
    private final boolean m_cellValueNumeric;

    RasterAttributeDefinition(String name, SpatialInfo spatialInfo, boolean cellValueNumeric, boolean nullable, boolean readOnly,
            Metadata metadata) {
        // The base constructor checks the name and replaces null metadata with an empty one.
        super(name, AttributeType.RASTER, nullable, false, 0, 0, readOnly, metadata);
        // spatialInfo is stored without a null check.
        m_spatialInfo = spatialInfo;
        m_cellValueNumeric = cellValueNumeric;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public boolean isCellValueNumeric() {
        return m_cellValueNumeric;
    }
}
