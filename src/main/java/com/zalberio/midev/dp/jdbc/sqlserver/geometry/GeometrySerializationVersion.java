/*
 * Lists the recognized serialization version bytes, 1 and 2, and checks a raw byte against them.
 */
package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * This class represents different versions of the binary serialization of geometry and geography data.
 */
enum GeometrySerializationVersion
{
    VERSION_1((byte) 1),
    
    VERSION_2((byte) 2);
    
    private final byte m_value;    
    
    /**
     * The values() array is cached once, so each check does not clone it.
     */
    private static final GeometrySerializationVersion[] SUPPORTED_VERSIONS = values();
    
    GeometrySerializationVersion(byte value)
    {
        this.m_value = value;
    }

    static boolean isSupportedVersion(byte version)
    {
        // Linear scan over the constants: 2 returns true, while 0 or 3 returns false.
        for (GeometrySerializationVersion v : SUPPORTED_VERSIONS)
        {
            if (v.m_value == version)
            {
                return true;
            }
        }
        return false;
    }
    
    byte getValue()
    {
        return m_value;
    }
}
