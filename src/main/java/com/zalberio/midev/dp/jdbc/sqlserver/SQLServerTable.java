/*
 * Wraps a JDBCTable and forwards reads, writes, metadata and lifecycle calls to it, while adding
 * SQL Server behavior on top: a table timestamp taken at construction for named tables, a
 * one-entry legend metadata cache, and MBR wrapping of aggregating searches. getLegendMetadata
 * reuses its cached entry only while isModified reports false, and isModified compares a freshly
 * queried timestamp against the one taken in the constructor. Listeners are held in a local event
 * support object, which is closed before the wrapped table.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableListenerSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNearestFilterHelper;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.LegendMetadataKey;
import com.zalberio.midev.util.MbrCursor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * SQL Server implementation of {@link IJDBCTable} that delegates to a {@link JDBCTable}.
 */
public final class SQLServerTable implements IJDBCTable, ICacheable, IUpdateableDataSourceTable, IDeleteableDataSourceTable
{
    private static final Logger LOG = Logger.getInstance(SQLServerTable.class);   
    private final JDBCTable m_jdbcTable;
    private final DataSourceTableListenerSupport m_eventSupport;
    
    /**
     * Set only in the constructor, and only for named-table definitions; otherwise it stays null.
     * It is never refreshed, so once the database timestamp moves past it, isModified keeps
     * reporting true for a volatile named table.
     */
    private String m_tableTimestamp = null;
    private final SQLServerLegendProvider m_legendProvider;
    
    /**
     * Holds a single cached pair of key (description column plus view) and metadata; it is null
     * until the first getLegendMetadata call.
     */
    private Map.Entry<LegendMetadataKey, LegendMetadata> m_legendMetadata;

    public SQLServerTable(JDBCTable jdbcTable)
    {
        m_jdbcTable = jdbcTable;
                
        m_eventSupport = new DataSourceTableListenerSupport(LOG.getBaseLogger());
            
        if (m_jdbcTable.getDefinition() instanceof JDBCNamedTableDefinition) 
        {
            // The connection is opened only for the timestamp query and is closed by
            // try-with-resources whether or not the query succeeds.
            try(Connection conn = m_jdbcTable.getDataSource().obtainConnection())
            {                 
                JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) m_jdbcTable.getDefinition();
                DataSourceEntityDescription entity  = tableDefinition.getEntityDescription();              
              
                m_tableTimestamp = JdbcDataAccessUtilities.getDBTimestamp(conn,SQLServerQueries.getTimestampQuery(entity.getNamespace().getSchema(), entity.getEntityName()));                 
            }
            catch (SQLException e)
            {
                // The checked SQLException is rethrown as the unchecked data-access exception,
                // carrying the message.
                throw new DataAccessException(e.getMessage());
            }      
        }
        // Created after the timestamp step, so a failing timestamp query aborts construction
        // before any legend provider exists.
        m_legendProvider = new SQLServerLegendProvider(m_jdbcTable);
    }
   
    @Override
    public ICursor search(ISearch search)
    {
        // No cursor properties are passed on this path.
        return search(search, null);        
    }
    

    public ICursor search(ISearch search,
            Map<CursorProperties, Object> cursorProperties)
    {
        ICursor cursor = JDBCNearestFilterHelper.resolveNearestSearch(search, m_jdbcTable, cursorProperties, new JDBCTable.JDBCResultSetCursorFactory(), true);

        if (search instanceof AggregatingSearch) {
            AggregatingSearch aggregateSearch = (AggregatingSearch) search;
            // Only an aggregating search that asks for an MBR gets its cursor wrapped; every other
            // search returns the resolved cursor unchanged.
            if (JdbcDataAccessUtilities.hasMBR(aggregateSearch)) {
                return new MbrCursor(cursor, aggregateSearch);
            }
        }
        
        return cursor;
    }
    
    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view)
    {
        LegendMetadataKey key = new LegendMetadataKey(descriptionColumn, view);
        // A hit needs an equal key and an unmodified table. For a volatile named table, isModified
        // runs a database query, so even a hit costs a round trip. For example, two calls with the
        // same column and view on a non-volatile definition return the same cached object on the
        // second call.
        if (JdbcDataAccessUtilities.contains(key, m_legendMetadata) && !isModified())
        {
            return m_legendMetadata.getValue();
        }

        LegendMetadata legendMetadata = m_legendProvider.getLegendMetadata(descriptionColumn, view);
        // Replaces any earlier entry, so alternating between two views recomputes the metadata
        // each time.
        m_legendMetadata = new AbstractMap.SimpleEntry<>(key, legendMetadata);
        return legendMetadata;        
    }

    @Override
    public boolean isTransient()
    {
        return m_jdbcTable.isTransient();
    }

    @Override
    public boolean isReadOnly()
    {
        return m_jdbcTable.isReadOnly();
    }

    @Override
    public IFeatureIterator iterator()
    {
        // Runs a search-all through search(ISearch), so the iterator returned is the resulting
        // cursor.
        return search(FilterSearch.searchALL());
    }

    @Override
    public void add(IFeature feature)
    {
        // Goes through insert, and the generated key is discarded.
        insert(feature);
    }

    @Override
    public void addAll(IFeatureCollection feats)
    {
        insert(feats);
    }

    @Override
    public void remove(IFeature feat)
    {
        m_jdbcTable.remove(feat);
    }

    @Override
    public void removeAll(IFeatureCollection feats)
    {
        m_jdbcTable.removeAll(feats);
    }

    @Override
    public void clear()
    {
        m_jdbcTable.clear();
    }

    @Override
    public IJDBCTableDefinition getDefinition()
    {
        return m_jdbcTable.getDefinition();
    }

    @Override
    public IJDBCDataSource getDataSource()
    {
        return m_jdbcTable.getDataSource();
    }

    @Override
    public IJDBCTableMetadata getMetadata()
    {
        return m_jdbcTable.getMetadata();
    }

    @Override
    public void close()
    {
        // Listeners are notified with this wrapper as the source before the wrapped table closes.
        m_eventSupport.close(this);
        m_jdbcTable.close();        
    }

    @Override
    public boolean isClosed()
    {
        return m_jdbcTable.isClosed();
    }
    
    @Override
    public void add(IDataSourceTableListener listener)
    {
        m_eventSupport.add(listener);
    }

    @Override
    public void remove(IDataSourceTableListener listener)
    {
        m_eventSupport.remove(listener);
    }

    @Override
    public IKey insert(IFeature feat)
    {
        return m_jdbcTable.insert(feat);
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection)
    {
        return m_jdbcTable.insert(featureCollection);
    }

    @Override
    public List<IKey> insert(IFeatureCollection fc, int commitInterval)
    {
        return m_jdbcTable.insert(fc, commitInterval);
    }

    @Override
    public int update(IUpdate updater)
    {
        return m_jdbcTable.update(updater);
    }
    
    @Override
    public boolean isModified()
    {
        // A non-volatile definition never counts as modified, so cached legend metadata for it is
        // reused for as long as the key matches.
        if (!JdbcDataAccessUtilities.isVolatile(getDefinition()))
        {
            return false;
        }
        else if (m_jdbcTable.getDefinition() instanceof JDBCNamedQueryTableDefinition) 
        {
            // A named query has no single table whose timestamp could be checked, so it always
            // counts as modified and bypasses the cache.
            return true;        
        }
        
        // Any other volatile definition is assumed to be a named table; another definition type
        // would fail this cast.
        JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) m_jdbcTable.getDefinition();
        DataSourceEntityDescription entity = tableDefinition.getEntityDescription();
      
        String currentTimeStamp = null; 
        
        // A new connection is opened for each check and closed quietly in finally. Any failure
        // during the query is rethrown as a SQL Server data-access exception.
        Connection connection = getDataSource().obtainConnection();
        try { 
            currentTimeStamp = JdbcDataAccessUtilities.getDBTimestamp(connection,SQLServerQueries.getTimestampQuery(entity.getNamespace().getSchema(),entity.getEntityName()));
        }
        catch (Exception ex) {
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        }
        finally
        {
            DbUtils.closeQuietly(connection);
        }      
      
        // A null current timestamp counts as modified. Example: stored "A" and current "A" gives
        // false, while current "B" gives true.
        return  (currentTimeStamp == null || !currentTimeStamp.equals(m_tableTimestamp));
    }
    
    @Override
    public int delete(IDelete deleter)
    {
        return m_jdbcTable.delete(deleter);
    }
}
