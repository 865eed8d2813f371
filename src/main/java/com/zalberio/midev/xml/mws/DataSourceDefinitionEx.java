package com.zalberio.midev.xml.mws;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.table.Table;

/**
 * Pairs a definition with its table; the table may be null and is then opened lazily on first
 * access.
 */
public final class DataSourceDefinitionEx implements ICacheable
{
  private final DataSourceDefinition m_dataSourceDefinition;
  private ITable m_table = null;

  /**
   * Constructor.
   * Creates the object from definition and a table.
   * @param dataSourceDefinition
   * @param table
   */
  public DataSourceDefinitionEx(DataSourceDefinition dataSourceDefinition, ITable table)
  {
    m_dataSourceDefinition = dataSourceDefinition;
    m_table = table;
  }

  /**
   * Constructor.
   * @param dataSourceName
   * @param table
   * @param connection
   * @param id
   */
  public DataSourceDefinitionEx(String dataSourceName, ITable table, IConnection connection, String id)
  {
    // Throws if table is null, since its definition is read before anything is stored.
    ITableDefinition tableDef = table.getDefinition();
    m_dataSourceDefinition = new DataSourceDefinition(dataSourceName,tableDef,connection, id);
    m_table = table;
  }

  public String getName()
  {
    return m_dataSourceDefinition.getName();
  }

  public String getID()
  {
    return m_dataSourceDefinition.getID();
  }

  public IConnection getConnection()
  {
    return m_dataSourceDefinition.getInnerConnection();
  }

  public ITableDefinition getTableDefinition()
  {
    return m_dataSourceDefinition.getTableDefinition();
  }

  /**
   * Get the Table object that was loaded by the reader.
   * @return <code>ITable</code> object
   */
  public ITable getTable()
  {
    //if the table is null (for example, if created using getDataSourceDefinitionEx) then
    //we open the table on demand.
    if (m_table == null)
    {
      // Opening needs a connection whose data source can open this table definition; a null
      // connection throws here.
      IConnection connection = this.getConnection();
      IDataSource dataSource=connection.getDataSource();
      IDataSourceTable dataSourceTable = dataSource.openTable(this.getTableDefinition());
      // The opened table is kept, so later calls return the same instance without reopening.
      m_table = new Table(dataSourceTable,connection);
    }
    return m_table;
  }

  /**
   * Get a data source definition from in DataSourceDefinitionEx
   */
  public DataSourceDefinition getDataSourceDefinition()
  {
    return m_dataSourceDefinition;
  }

  /**
   * Get the state of the underlying DataSourceDefinition AKA table && connection.
   * If one or both are modified, the enire thingy is considered modified.
   * @return
   */
  public boolean isModified()
  {
    return m_dataSourceDefinition.isModified();
  }

}
