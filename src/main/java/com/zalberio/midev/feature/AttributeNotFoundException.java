package com.zalberio.midev.feature;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when an attribute of the given name does not exist.
 */
public class AttributeNotFoundException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Takes the missing attribute's name, not a message; the message is built from it.
     */
    public AttributeNotFoundException(String attributeName)
    {
        super("Attribute not found: " + attributeName);
    }
}
