/*
 * Describes a feature geometry attribute. Its type is always FEATURE_GEOMETRY, it is never unique,
 * and its width and decimals are 0. It also holds a required SpatialInfo and an optional default
 * style and default style attribute name.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A feature geometry attribute; made through AttributeDefinitionFactory.
 */
public class GeometryAttributeDefinition extends AttributeDefinition implements IGeometryAttributeDefinition<IStyle> {

    private static final long serialVersionUID = 1L;

    private final SpatialInfo m_spatialInfo;
    private final IStyle m_defaultStyle;
    private final String m_defaultStyleAttribute;

    GeometryAttributeDefinition(String name, SpatialInfo spatialInfo, boolean nullable, boolean readOnly, IStyle defaultStyle,
            String defaultStyleAttribute, Metadata metadata) {
        // The fixed values go to the base constructor, which also checks the name and fills in
        // empty metadata.
        super(name, AttributeType.FEATURE_GEOMETRY, nullable, false, 0, 0, readOnly, metadata);
        // This check runs after super, so a null name is reported before a null spatial info.
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        m_spatialInfo = spatialInfo;
        // Both style fields may be null, as the short factory overload passes.
        m_defaultStyle = defaultStyle;
        m_defaultStyleAttribute = defaultStyleAttribute;
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public IStyle getDefaultStyle() {
        return m_defaultStyle;
    }

    @Override
    public String getDefaultStyleAttribute() {
        return m_defaultStyleAttribute;
    }
}
