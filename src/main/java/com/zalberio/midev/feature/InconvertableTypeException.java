package com.zalberio.midev.feature;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when a value is read or written as a type it does not convert to.
 */
public class InconvertableTypeException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public InconvertableTypeException()
    {
        // The message names neither type, so callers that need them must add them.
        super("The value cannot be converted to the requested type");
    }
}
