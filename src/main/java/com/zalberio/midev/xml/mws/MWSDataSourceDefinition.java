package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.ITableDefinition;

/**
 * Data source definition for MWS format that combines a table definition and
 * a partial IConnection.
 * A MWSConnectionDefinition hold only a connection description, not the connection itself,
 * what will be created at runtime based on the MWSConnectionDefinition and other
 * parameters.
 */
public final class MWSDataSourceDefinition
{
  private ITableDefinition m_tableDefinition;
  private String m_dataSourceName;
  /**
   * Names the connection by its member name rather than holding it; loadDataFromDefinitions
   * resolves it against a connection set.
   */
  private String m_connectionMember;
  private boolean m_isVolatile;
  private String m_id;
  /**
   * Kept apart from the ID; MWSNamedDataSourceDefinition matches its ref ID against getId, not
   * this.
   */
  private String m_resourceId;
  private boolean m_isReadOnly;

  public void setTableDefinition(ITableDefinition tableDefinition)
  {
    m_tableDefinition = tableDefinition;
  }

  public ITableDefinition getTableDefinition()
  {
    return m_tableDefinition;
  }

  public void setDataSourceName(String dataSourceName)
  {
    m_dataSourceName = dataSourceName;
  }

  public String getDataSourceName()
  {
    return m_dataSourceName;
  }

  public void setConnectionMember(String connectionMember)
  {
    m_connectionMember = connectionMember;
  }

  public String getConnectionMember()
  {
    return m_connectionMember;
  }

  public String getId()
  {
    return m_id;
  }

  public void setId(String id)
  {
    this.m_id = id;
  }

  public String getResourceId()
  {
    return m_resourceId;
  }

  public void setResourceId(String resourceId)
  {
    this.m_resourceId = resourceId;
  }

  public void setReadOnly(boolean isReadOnly)
  {
    m_isReadOnly = isReadOnly;
  }

  public boolean isReadOnly()
  {
    return m_isReadOnly;
  }

  public void setVolatile(boolean isVolatile)
  {
    m_isVolatile = isVolatile;
  }

  public boolean isVolatile()
  {
    return m_isVolatile;
  }
}
