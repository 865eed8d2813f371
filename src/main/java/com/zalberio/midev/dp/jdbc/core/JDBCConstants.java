/*
 * Shared string constants in a class that cannot be instantiated.
 */
package com.zalberio.midev.dp.jdbc.core;

public final class JDBCConstants
{
    public static final String PROCEDURE = "PROCEDURE";

    public static final String PSEUDOCOLUMN = "PSEUDOCOLUMN";
    
    private JDBCConstants()
    {
    }
    
}
