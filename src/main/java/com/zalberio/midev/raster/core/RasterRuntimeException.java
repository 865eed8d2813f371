package com.zalberio.midev.raster.core;

/**
 * A raster that can't be opened, read or drawn.
 */
public class RasterRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * This exception is unchecked, so callers such as getInstance can throw it without declaring
     * it.
     */
    public RasterRuntimeException(String message)
    {
        super(message);
    }

    public RasterRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
