package com.zalberio.midev.geometry;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when an operation is given arguments a geometry cannot accept.
 */
public class InvalidGeometryOperationException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * The message carries the detail; the second constructor also keeps the underlying cause.
     */
    public InvalidGeometryOperationException(String message)
    {
        super(message);
    }

    public InvalidGeometryOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
