package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * This class represents different attributes of a Figure in a SQL Server geometry.
 */
enum FigureAttributes
{    
    INTERIOR_RING,
    
    STROKE,
    
    EXTERIOR_RING;

    /**
     * The byte is used directly as an ordinal, so the constant order must not change. A value
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    static FigureAttributes fromValue(byte v)
    {
        return values[v];
    }

    /**
     * The values array is cached once so each lookup avoids cloning it.
     */
    private static final FigureAttributes[] values = values();
}
