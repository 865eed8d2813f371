/*
 * ViewTable exposes the result of a stored SQL query over the tables of a TableDepot as a
 * read-only table. The constructor wraps the definition and metadata in a DataSourceTableSupport,
 * which later calls read back, and then registers the view as a listener on every base table of
 * the depot. When any of those tables is closed, tableClosed closes the view: it unregisters the
 * listener, calls clear on the depot and closes the support. Searches are turned into an outer
 * MISqlSearch and handed to the depot together with an inner search parsed from the view's SQL.
 * Every mutating method throws UnsupportedOperationException.
 */
package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.TableClosedEvent;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ViewTable represents a single Table. It is used to execute queries (ISearch)
 * against the table.
 */
public final class ViewTable
   implements IDataSourceTable, IDataSourceTableListener, ICacheable
{
   /**
    * Logger.
    */
   private static final Logger LOG =
      Logger.getInstance(ViewTable.class);

   /**
    * DataSourceTableSupport.
    */
   private final DataSourceTableSupport m_tableSupport;

   /**
    * Table name.
    */
   private final String m_tableName;

   /**
    * Package protected constructor to prevent users from constructing this
    * class directly.
    *
    * @param datasource the ViewDataSource being used. Must not be null.
    * @param viewTableDef the ViewTable definition. Must not be null.
    * @param viewTblMetadata the ViewTable metadata. Must not be null.
    */
   ViewTable(final ViewDataSource datasource, final ViewTableDefinition viewTableDef,
             final ViewTableMetadata viewTblMetadata)
   {
      // The support must be built first, because getDefinition, used by the listener registration
      // on the next line, reads the definition back from it.
      m_tableSupport = new DataSourceTableSupport(datasource, viewTableDef,
                                            viewTblMetadata, LOG.getBaseLogger());

      // Registering here means a close of any base table reaches tableClosed, which then closes
      // this view.
      registerListenerWithTableDepotsTables(this);

      m_tableName = viewTableDef.getName();
   }

   public String getTableName()
   {
      return m_tableName;
   }

   public void add(final IFeature feature)
   {
      // insert always throws, so add and addAll fail with UnsupportedOperationException as well.
      insert(feature);
   }

   public void addAll(final IFeatureCollection featureCollection)
   {
      insert(featureCollection);
   }

   public void clear()
   {
      throw new UnsupportedOperationException();
   }

   public boolean isReadOnly()
   {
      return true;
   }

   public boolean isTransient()
   {
      return true;
   }

   public IFeatureIterator iterator()
   {
      final ViewTableDefinition viewDef = getDefinition();
      // The caller gives no query here: each call sends the view's stored SQL string to the depot
      // as a new search.
      return viewDef.getTableDepot().search(viewDef.getSql());
   }

   public void remove(final IFeature feature)
   {
      throw new UnsupportedOperationException();
   }

   public void removeAll(final IFeatureCollection featureCollection)
   {
      throw new UnsupportedOperationException();
   }

   /** {@inheritDoc} */
   @Override
   public void add(final IDataSourceTableListener listener)
   {
      m_tableSupport.add(listener);
   }

   /** {@inheritDoc} */
   public void close()
   {
      // The listener is removed first, while the definition is still readable, so that base tables
      // no longer notify this view during shutdown.
      removeListenerFromTableDepotsTables(this);
      final ViewTableDefinition viewDef = getDefinition();
      viewDef.getTableDepot().clear();

      m_tableSupport.close(this);
   }

   public IDataSource getDataSource()
   {
      return m_tableSupport.getDataSource();
   }

   @Override
   public ViewTableDefinition getDefinition()
   {
      return (ViewTableDefinition) m_tableSupport.getTableDefinition();
   }

   /** {@inheritDoc} */
   @Override
   public ViewTableMetadata getMetadata()
   {
      // This check makes any search after close fail, because search calls getMetadata when it
      // delegates to the depot.
      m_tableSupport.assertNotClosed();

      return (ViewTableMetadata) m_tableSupport.getTableMetadata();
   }

   /** {@inheritDoc} */
   public boolean isClosed()
   {
      return m_tableSupport.isClosed();
   }

   /** {@inheritDoc} */
   @Override
   public void remove(final IDataSourceTableListener listener)
   {
      m_tableSupport.remove(listener);
   }

   public ICursor search(final ISearch search)
   {
      // A null property map is passed through to the depot unchanged.
      return search(search, null);
   }

   public ICursor search(final ISearch search,
                         final Map<CursorProperties, Object> cursorProperties)
   {
      // A null search matches neither instanceof test and reaches the else branch, where
      // search.getClass() throws NullPointerException.
      MISqlSearch misqlSearch = null;
         if (search instanceof MISqlSearch)
         {
            misqlSearch = (MISqlSearch) search;
         }
         else if (search instanceof FilterSearch)
         {
            final FilterSearch filterSearch=(FilterSearch)search;
            final IFilter filter = filterSearch.getFilter();
            // Only projection-only filter searches are accepted. Any FilterSearch that carries a
            // filter, of any type, is rejected.
            if (filter != null)
            {
               ViewDataProviderException.throwIllegalFilterTypeException(filter.getClass());
            }
            // The select list becomes the column list of an MISqlSearch with no other clauses.
            final List<ColumnSpecification> clmSpecs=this.getSelectClause(filterSearch.getSelectList());

            misqlSearch = MISqlSearch.search(clmSpecs);
         }
         else
         {
            // Search types other than MISqlSearch and FilterSearch are rejected through the
            // exception helper.
            ViewDataProviderException.throwIllegalSearchTypeException(search.getClass());
         }

         // Create a MISql Parser to parse the SQL.
         final String misql = this.getDefinition().getSql();
         final ViewTableDefinition viewDef = getDefinition();
         final TableDepot tableDepot = viewDef.getTableDepot();

      // The view SQL is parsed again on every search. The inner search takes its select, where,
      // order-by, group-by, limit and offset clauses, and null goes in the fifth position.
      final MISqlParser innerParser = MISqlParser.parseQuery(misql);
      final MISqlSearch innerSearch = MISqlSearch.search(innerParser.getSelectClause(),
                                                         innerParser.getWhereClause(),
                                                         innerParser.getOrderByClause(),
                                                         innerParser.getGroupByClause(),
                                                         null,
                                                         innerParser.getLimitClause(),
                                                         innerParser.getOffsetClause());
      // The inner FROM clause is passed to the depot separately, beside the caller's search as the
      // outer query.
      final TableSpecificationList innerTables = innerParser.getFromClause();
         // Then pass this inner query into the TableDepot's search method
      return tableDepot.search(misqlSearch, innerSearch, this.getMetadata(), innerTables,
                               Collections.emptyList(), cursorProperties);
   }

   public LegendMetadata getLegendMetadata(final String name, final Envelope bounds)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Register the specified listener with all the underlying database tables.
    *
    * @param listener the IDataSourceTableLiistener to register with the database tables.
    *                 Must not be null.
    */
   private void registerListenerWithTableDepotsTables(final IDataSourceTableListener listener)
   {
      ArgumentValidator.assertNotNullReference("listener", listener);

      final ViewTableDefinition viewDef = getDefinition();
      // Every table that the depot reports through getTables gets the listener on its base table,
      // whether or not that table appears in the view SQL.
      for (ITable table : viewDef.getTableDepot().getTables())
      {
         table.getBaseTable().add(listener);
      }
   }

   /**
    * Un-register the specified listener with all the underlying database tables.
    *
    * @param listener the IDataSourceTableLiistener to remove from the database tables.
    *                 Must not be null.
    */
   private void removeListenerFromTableDepotsTables(final IDataSourceTableListener listener)
   {
      ArgumentValidator.assertNotNullReference("listener", listener);

      final ViewTableDefinition viewDef = getDefinition();

      for (ITable table : viewDef.getTableDepot().getTables())
      {
         // Closed tables are skipped, and exceptions are swallowed, so one failing table does not
         // stop removal from the remaining ones.
         if (!table.isClosed())
         {
            try
            {
               table.getBaseTable().remove(listener);
            }
            catch (Exception ignored)
            {
               // Failures while removing the listener are ignored.
            }
         }
      }
   }

   public void tableClosed(final TableClosedEvent tableEvent)
   {
      // The event's contents are ignored: a close of any single base table closes the whole view.
      close();
   }

   /**
    * Convert the projection list field into a collection of ColumnSpecifications.
    *
    * @param selectList the select list fields.
    * @return a collection of ColumnSpecifications loated from the select list.
    */
   private List<ColumnSpecification> getSelectClause(final SelectList selectList)
   {
      final List<ColumnSpecification> clmspecsList = new ArrayList<ColumnSpecification>();
      // Attributes are converted in order. For example, attribute STATE with alias S becomes an
      // identifier expression STATE aliased S. An empty select list yields an empty column list.
      for (final QueryAttribute att : selectList)
      {
         final ColumnSpecification clmn = new ColumnSpecification(ExpressionFactory.createIdentifierExpression(att.getAttributeName())
                                                                  , att.getAlias());
         clmspecsList.add(clmn);
      }
      return clmspecsList;
   }

   public IKey insert(final IFeature feature)
   {
      throw new UnsupportedOperationException();
   }

   public List<IKey> insert(final IFeatureCollection featureCollection)
   {
      throw new UnsupportedOperationException();
   }

   public List<IKey> insert(final IFeatureCollection featureCollection,
                            final int commitInterval)
   {
      throw new UnsupportedOperationException();
   }

   public boolean isModified()
   {
      final ViewTableDefinition viewDef =
         (ViewTableDefinition) m_tableSupport.getTableDefinition();

      // This loop iterates the depot itself rather than getTables. It returns true at the first
      // modified table, and returns false when no table is modified or the depot is empty.
      for (ITable table : viewDef.getTableDepot())
      {
         if (table.isModified())
         {
            return true;  // Even if there is just one table has been changed, means that the view table has been modified.
         }
      }
      return false;
   }
}
