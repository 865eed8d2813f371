package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IDataSourceDefinition;

/**
 * MWS specific connection definition, able to store a datasource definition
 * or a path, depending on how the connection was created (from an actual
 * connection, or form a file reading).
 */
public class MWSConnectionDefinition
{
  private IDataSourceDefinition m_dataSourceDefinition;
  private String m_path;
  private String m_name;

  public MWSConnectionDefinition(IDataSourceDefinition dataSourceDefinition, String name)
  {
    m_dataSourceDefinition = dataSourceDefinition;
    m_name = name;
    m_path = null;
  }

  /**
   * Argument order is name then path, the reverse of the other constructor.
   */
  public MWSConnectionDefinition(String name, String path)
  {
    m_dataSourceDefinition = null;
    m_name = name;
    m_path = path;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public void setDataSourceDefinition(IDataSourceDefinition dsd)
  {
    m_dataSourceDefinition = dsd;
  }

  public IDataSourceDefinition getDataSourceDefinition()
  {
    return m_dataSourceDefinition;
  }

  public String getPath()
  {
    return m_path;
  }

  /**
   * Setting a path does not clear an existing definition, so both can end up set.
   */
  public void setPath(String path)
  {
    m_path = path;
  }
}
