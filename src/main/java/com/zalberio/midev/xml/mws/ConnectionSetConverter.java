package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Converts connection set between Map<String,Connection> and Map<String,IConnection>
 * types.
 */
public final class ConnectionSetConverter
{
  private ConnectionSetConverter()
  {
  }

  /**
   * Converts a connection set from IConnections to Connections
   * @return Map<String,Connections> 
   */
  public static Map<String,Connection> convertToConnectionMap (Map<String,IConnection> connections)
  {
    // The result is case-insensitive, so two keys that differ only in case collapse into one entry
    // and the last one visited wins.
    Map<String,Connection> returnMap = new CaseInsensitiveMap<>();
    
    for (Map.Entry<String,IConnection> conn : connections.entrySet())
    {
      returnMap.put(conn.getKey(),new Connection(conn.getValue()));
    }
    
    return returnMap;
  }
  
  /**
   * Converts a connection set from Connections to IConnections
   * @return Map<String,IConnection>
   */
  public static Map<String,IConnection> convertToIConnectionMap (Map<String,Connection> connections)
  {
    // Also case-insensitive, so a lookup by connection name ignores case after conversion.
    Map<String,IConnection> returnMap = new CaseInsensitiveMap<>();
    
    for (Map.Entry<String,Connection> conn : connections.entrySet())
    {
      // A null value in the input map throws here, because getConnection is called on it.
      returnMap.put(conn.getKey(),conn.getValue().getConnection());
    }
    
    return returnMap;
  }
}
