/*
 * Holds the connection definitions and data source definitions read from a workspace, plus a
 * reference id that selects the active data source. getActiveDataSourceDefinition scans the data
 * sources for one whose id equals that reference; if none matches, it falls back to the first
 * entry.
 */
package com.zalberio.midev.xml.mws;

import java.util.List;

/**
 * Definition for many connections and datasources. This 
 * information is read from their host MXP file
 */
public class MWSNamedDataSourceDefinition
{
  private List<MWSConnectionDefinition> m_connections;
  private String m_dataSourceRefId;
  private List<MWSDataSourceDefinition> m_dataSources;
  
  public void setDataSourceRefId(String refId)
  {
    m_dataSourceRefId = refId;
  }
  
  public List<MWSConnectionDefinition> getConnectionDefinitions()
  {
    return m_connections;
  }
  
  public void setConnections(List<MWSConnectionDefinition> connections)
  {
    m_connections = connections;
  }
  
  public List<MWSDataSourceDefinition> getDataSourceDefinitions()
  {
    return m_dataSources;
  }
  public MWSDataSourceDefinition getActiveDataSourceDefinition()
  {
    for (MWSDataSourceDefinition mwsDataSourceDefinition : m_dataSources)
    {
      // Calls equals on each definition's id, so a null id throws NullPointerException. A null
      // reference id never matches and yields the first entry, while an empty list makes get(0)
      // throw IndexOutOfBoundsException.
      if (mwsDataSourceDefinition.getId().equals(this.getDataSetRefId()))
      {
       return mwsDataSourceDefinition;
      }
    }
    // Else just return the first
    return m_dataSources.get(0);

  }

  public void setDataSources(List<MWSDataSourceDefinition> dataSources)
  {
    m_dataSources = dataSources;
  }

  public String getDataSetRefId()
  {
    return m_dataSourceRefId;
  }

}
