package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * This class represents different types of geometries supported in SQL Server.
 */
enum GeometryType
{
    UNKNOWN,
    POINT,
    LINE_STRING,
    POLYGON,    
    MULTI_POINT,
    MULTI_LINE_STRING,
    MULTI_POLYGON,
    GEOMETRY_COLLECTION,
    CIRCULAR_STRING,
    COMPOUND_CURVE,
    CURVE_POLYGON,
    FULL_GLOBE;
    
    private static final GeometryType[] values = values();

    /**
     * The byte is used as an ordinal: 0 is UNKNOWN and 11 is FULL_GLOBE. Reordering the constants
     * breaks decoding, and a value outside 0 to 11, including a negative byte, throws.
     */
    static GeometryType fromValue(byte v)
    {
        return values[v];
    }
}
