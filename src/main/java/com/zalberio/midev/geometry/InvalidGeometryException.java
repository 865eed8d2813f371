package com.zalberio.midev.geometry;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when a geometry is not valid for what is asked of it (for example it is empty).
 */
public class InvalidGeometryException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * CentroidUtilities throws this for an empty geometry.
     */
    public InvalidGeometryException(String message)
    {
        super(message);
    }

    public InvalidGeometryException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
