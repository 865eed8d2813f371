package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Objects;

/**
 * ViewTableDefinition describes a single view table to open from a ViewDataSourceDefinition.
 */
public final class ViewTableDefinition
   implements ITableDefinition
{
   /**
    * TableDepot containing the live tables being queried by this view.
    */
   private final TableDepot m_tableDepot;

   /**
    * SQL Query which is used to obtain data from the data provider.
    * e.g. MISQL, SQL, etc.
    */
   private final String m_sql;

   /**
    * The name of this view table.
    */
   private final String m_tableName;

   /**
    * Construct a ViewTableDefinition using a TableDepot, MISql and a name.
    *
    * @param sql the SQL query used by this view table. Must not be null or empty.
    * @param tableName the name of the ViewTable to open in the data source.
    *                  Must not be null or empty.
    * @param tableDepot the TableDepot containing the live tables being queried by this view.
    *                   Must not be null.
    */
   public ViewTableDefinition(final String sql, final String tableName,
                              final TableDepot tableDepot)
   {
      // Both strings must be non-empty; equals and hashCode rely only on them, and the depot is
      // left out of both.
      ArgumentValidator.assertNotEmptyString("sql", sql);
      ArgumentValidator.assertNotEmptyString("tableName", tableName);
      ArgumentValidator.assertNotNullReference("tableDepot", tableDepot);

      m_sql = sql;
      m_tableName = tableName;
      m_tableDepot = tableDepot;
   }

   /**
    * Obtain the TableDepot being used by this ViewTableDefinition.
    *
    * @return the TableDepot which holds this view's tables.
    */
   public TableDepot getTableDepot()
   {
      return m_tableDepot;
   }

   /** {@inheritDoc} */
   public IDataProvider getDataProvider()
   {
      // Every view definition reports the single shared ViewDataProvider.
      return ViewDataProvider.getInstance();
   }

   /** {@inheritDoc} */
   public String getName()
   {
      return m_tableName;
   }

   public String getTableName()
   {
      return this.getName();
   }

   /**
    * Get the SQL used by this ViewTableDefinition.
    *
    * @return the SQL used by this ViewTableDefinition. Never null or empty string.
    */
   public String getSql()
   {
      return m_sql;
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (o == null || getClass() != o.getClass())
      {
         return false;
      }
      final ViewTableDefinition that = (ViewTableDefinition) o;
      // Name and SQL together make up identity; ViewDataSource caches tables by this equality.
      return Objects.equals(m_tableName, that.m_tableName) &&
             Objects.equals(m_sql, that.m_sql);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(m_tableName, m_sql);
   }
}
