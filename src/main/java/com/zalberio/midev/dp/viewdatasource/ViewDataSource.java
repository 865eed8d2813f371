package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Iterator;
import java.util.Objects;

/**
 * ViewDataSource is a single view (a query) of a map.
 */
public final class ViewDataSource
   implements IDataSource
{
   /**
    * Logger.
    */
   private static final Logger LOG =
      Logger.getInstance(ViewDataSource.class);

   /**
    * DataSourceSupport.
    */
   private final DataSourceSupport m_dataSourceSupport;

   /**
    * Flag to determine if the DataSource has been closed.
    */
   private boolean m_isClosed;

   /**
    * Create a ViewDataSource.
    *
    * @param dataSourceDefinition the ViewDataSource definition. Must not be null.
    */
   ViewDataSource(final ViewDataSourceDefinition dataSourceDefinition)
   {
      ArgumentValidator.assertNotNullReference("dataSourceDefinition",
                                               dataSourceDefinition);
      m_dataSourceSupport =
         new DataSourceSupport(dataSourceDefinition,
                               LOG.getBaseLogger());
   }

   /** {@inheritDoc} */
   public Iterator<IDataSourceTable> iterator()
   {
      return m_dataSourceSupport.iterator();
   }

   /** {@inheritDoc} */
   public void close()
   {
      // A second call returns at once, so the data source support is closed and the provider is
      // notified only once per instance.
      if (isClosed())
      {
         return;
      }

      m_dataSourceSupport.close();
      // The provider is told only after the support has closed; if either call throws, m_isClosed
      // stays false and a later close() runs both steps again.
      ViewDataProvider.getInstance().closeDataSource();
      m_isClosed = true;
   }

   /** {@inheritDoc}
    * This class returns a ViewDataSourceDefinition specifically.
    */
   @Override
   public ViewDataSourceDefinition getDefinition()
   {
      return (ViewDataSourceDefinition) m_dataSourceSupport.getDataSourceDefinition();
   }

   /** {@inheritDoc}
    * This class returns a ViewTable specifically.
    */
   @Override
   public ViewTable openTable(final ITableDefinition definition)
   {
      // Fails fast on a closed source, before any lookup or table creation.
      m_dataSourceSupport.assertNotClosed();

      ViewTable table;
      // Any definition that is not a ViewTableDefinition fails here with a ClassCastException.
      final ViewTableDefinition viewDef = (ViewTableDefinition) definition;

      // Tables are cached by definition equality, so two definitions with the same name and SQL
      // share one ViewTable even if they name different TableDepots.
      final DataSourceSupport.IKey key = createKey(viewDef);
      table = (ViewTable) m_dataSourceSupport.getCachedTable(key);
      // On a cache miss the table is built and cached; concurrent callers are not synchronized
      // here and could each create a table.
      if (table == null)
      {
         table = ViewTableFactory.openTable(this, viewDef);
         m_dataSourceSupport.add(key, table);
      }

      return table;
   }

   /**
    * Obtain an IKey that implements equality for a ViewTableDefinition.
    *
    * @param viewDef the ViewTableDefinition used by this DataSource.
    * @return the IKey describing the ViewTableDefinition.
    */
   private static DataSourceSupport.IKey createKey(ViewTableDefinition viewDef)
   {
      return new Key(viewDef);
   }

   /**
    * IKey determines whether two ViewTableDefinition are equivalent
    * for equality purposes.
    */
   private static final class Key
      implements DataSourceSupport.IKey
   {
      /**
       * The ViewTableDefinition.
       */
      private final ViewTableDefinition m_viewTableDef;

      /**
       * Construct IKey around a ViewTableDefinition.
       *
       * @param viewDef the ViewTableDefinition are the table's MISql.
       */
      private Key(final ViewTableDefinition viewDef)
      {
         m_viewTableDef = viewDef;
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
         final Key key = (Key) o;
         // Equality and hashing defer to ViewTableDefinition, which compares only table name and
         // SQL.
         return Objects.equals(m_viewTableDef, key.m_viewTableDef);
      }

      @Override
      public int hashCode()
      {
         return Objects.hash(m_viewTableDef);
      }
   }

   public boolean isClosed()
   {
      return m_isClosed;
   }
}
