package com.zalberio.midev.geometry;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when a geometry type or operation is not supported.
 */
public class UnsupportedGeometryOperationException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public UnsupportedGeometryOperationException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays attached to this exception.
     */
    public UnsupportedGeometryOperationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
