/*
 * Associates each listed SQL Server release with its major product version string, for exact
 * version matching.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

enum SQLServerVersion
{    
    SQLServer2008("10"),
    SQLServer2012("11"),
    SQLServer2014("12");
	
    private final String m_productVersion;
    
    private SQLServerVersion(String version) 
    {
        m_productVersion = version;
    }

    String getProductVersion()
    {
        return m_productVersion;
    }
    
    boolean isVersion(String versionString) 
    {
        // Matches the whole string only: "10" matches SQLServer2008, but "10.50" matches no
        // constant.
        return m_productVersion.equalsIgnoreCase(versionString);        
    }    
}
