package com.zalberio.midev.data.engine;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when an aggregating search asks for a scale an operation does not support.
 */
public class UnsupportedScaleException extends MapInfoRuntimeException
{
    /**
     * Fixed so serialized forms stay compatible as long as the class shape holds.
     */
    private static final long serialVersionUID = 1L;

    public UnsupportedScaleException(String message)
    {
        super(message);
    }
}
