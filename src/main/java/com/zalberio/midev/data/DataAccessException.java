package com.zalberio.midev.data;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when data cannot be read from or written to a data source.
 */
public class DataAccessException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public DataAccessException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public DataAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
