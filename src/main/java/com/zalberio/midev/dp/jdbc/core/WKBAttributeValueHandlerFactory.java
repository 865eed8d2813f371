/*
 * Chooses the value handler for an attribute from its data type, through one shared stateless
 * instance. Geometry attributes get a new WKB handler bound to that attribute's spatial info,
 * style attributes get the shared MapBasic style handler, and every other data type gets null.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

/**
 * Handlers for databases that take geometries as WKB: geometry columns through
 * {@link WKBGeometryHandler}, style columns as MapBasic text.
 */
public final class WKBAttributeValueHandlerFactory implements IAttributeValueHandlerFactory
{
    private static final WKBAttributeValueHandlerFactory INSTANCE = new WKBAttributeValueHandlerFactory();

    private WKBAttributeValueHandlerFactory()
    {
    }

    public static WKBAttributeValueHandlerFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public IAttributeValueHandler createHandler(final IAttributeDefinition attributeDefinition)
    {
        switch (attributeDefinition.getDataType())
        {
            case FEATURE_GEOMETRY:
                // The cast relies on FEATURE_GEOMETRY attributes being geometry definitions; a new
                // handler per attribute keeps each column's own spatial info.
                return new WKBGeometryHandler((IGeometryAttributeDefinition) attributeDefinition);
            case STYLE:
                return MapBasicStyleHandler.getInstance();
            default:
                return null;
        }
    }
}
