package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * This is the interface for factories that create the attribute handlers 
 * that convert attribute values into the JDBC driver specific representation and vice versa.
 */
public interface IAttributeValueHandlerFactory
{

    /**
     * This method should check the given attribute definition for its type and should
     * return an attribute value handler that translates the value of the given attribute 
     * into an externally processable representation and vice versa. 
     * 
     * @param attributeDefinition The definition of the dataset attribute that needs translation.
     * @return An instance of IAttributeValueHandler or null if no translation is needed.
     */
    @SuppressWarnings("rawtypes")
    public IAttributeValueHandler createHandler(final IAttributeDefinition attributeDefinition);
}
