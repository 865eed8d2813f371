package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * This is the default attribute handler factory used to create the JDBC specific handlers
 * for MapInfo specific data types.
 */
public final class AttributeValueHandlerFactory implements IAttributeValueHandlerFactory
{
    @Override
    @SuppressWarnings("rawtypes")
    public IAttributeValueHandler createHandler(final IAttributeDefinition attributeDefinition)
    {
        // Only STYLE attributes get a handler; every other type returns null, which the interface
        // contract reads as needing no translation.
        switch(attributeDefinition.getDataType())
        {
            case STYLE:
                // The shared singleton is returned, so every STYLE column uses the same stateless
                // handler instance.
                return MapBasicStyleHandler.getInstance();
            default:
                return null;
        }
    }

}
