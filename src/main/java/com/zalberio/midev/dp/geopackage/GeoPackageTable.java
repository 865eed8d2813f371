/*
 * Wraps a JDBCTable for one GeoPackage table, forwarding reads, writes and metadata to it. It adds
 * three things of its own: MBR cursor wrapping for aggregating searches, listener support, and a
 * legend provider. Construction records the table's schema SQL text from sqlite_master, then
 * validates the table as GeoPackage, then creates the legend provider. isModified later re-reads
 * that text and compares it with the recorded copy to tell whether a volatile table's structure
 * has changed.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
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
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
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
import com.zalberio.midev.util.MbrCursor;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

final class GeoPackageTable implements IJDBCTable, ICacheable,
                                       IUpdateableDataSourceTable, IDeleteableDataSourceTable  {
    
    private static final Logger LOG = Logger.getInstance(GeoPackageTable.class);
    /**
     * Schema text captured when the table is built; it is assigned only in the constructor, so
     * isModified always compares against the state at opening.
     */
    private String m_schemaSQL = null;
    private final JDBCTable m_jdbcTable;
    /**
     * Holds the registered table listeners; close passes this wrapper to it before the underlying
     * table is closed.
     */
    private final DataSourceTableListenerSupport m_eventSupport;
    private final GeoPackageLegendProvider m_legendProvider;
    
    /**
     * m_jdbcTable must be assigned before getSchemaSQL runs, since that method reads the
     * definition and data source from it.
     */
    GeoPackageTable(final JDBCTable jdbcTable) {
        this.m_jdbcTable = jdbcTable;
        this.m_eventSupport = new DataSourceTableListenerSupport(LOG.getBaseLogger());
        // Get the current schema.
        m_schemaSQL = getSchemaSQL();
        
        // Validation runs after the schema is captured; if it throws, construction fails and no
        // legend provider is made.
        GeoPackageValidator.validateGeoPackageTable(m_jdbcTable.getDataSource(), m_jdbcTable.getDefinition());
        
        // Given this wrapper, so legend queries go through the same table object callers use.
        m_legendProvider = new GeoPackageLegendProvider(this);
    }
    
    @Override
    public ICursor search(final ISearch search) {
        return search(search, null);
    }
    
    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties) {
        final ICursor cursor = m_jdbcTable.search(search, cursorProperties);
        // Only aggregating searches that hasMBR reports as using an MBR get their cursor wrapped
        // in MbrCursor; every other search returns the JDBC cursor unchanged.
        if(search instanceof AggregatingSearch) {
            final AggregatingSearch aggregateSearch = (AggregatingSearch)search;
            if(JdbcDataAccessUtilities.hasMBR(aggregateSearch)) {
                return new MbrCursor(cursor, aggregateSearch);
            }
        }
        return cursor;
    }
    
    @Override
    public boolean isTransient() {
        return m_jdbcTable.isTransient();
    }
    
    @Override
    public boolean isReadOnly() {
        return m_jdbcTable.isReadOnly();
    }
    
    /**
     * Iteration is a search for all features, so it goes through the same cursor path as search.
     */
    @Override
    public IFeatureIterator iterator() {
        return search(FilterSearch.searchALL());
    }
    
    /**
     * Forwards to insert and drops the returned key.
     */
    @Override
    public void add(final IFeature feature) {
        insert(feature);
    }
    
    @Override
    public void addAll(final IFeatureCollection iFeatureCollection) {
        insert(iFeatureCollection);
    }
    
    @Override
    public void remove(final IFeature feature) {
        m_jdbcTable.remove(feature);
    }
    
    @Override
    public void removeAll(final IFeatureCollection features) {
        m_jdbcTable.removeAll(features);
    }
    
    @Override
    public void clear() {
        m_jdbcTable.clear();
    }
    
    @Override
    public IJDBCTableDefinition getDefinition() {
        return m_jdbcTable.getDefinition();
    }
    
    @Override
    public IJDBCDataSource getDataSource() {
        return m_jdbcTable.getDataSource();
    }
    
    @Override
    public IJDBCTableMetadata getMetadata() {
        return m_jdbcTable.getMetadata();
    }
    
    /**
     * Listener support is closed first, then the wrapped table.
     */
    @Override
    public void close() {
        m_eventSupport.close(this);
        m_jdbcTable.close();
    }
    
    @Override
    public boolean isClosed() {
        return m_jdbcTable.isClosed();
    }
    
    @Override
    public void add(final IDataSourceTableListener listener) {
        m_eventSupport.add(listener);
    }
    
    @Override
    public void remove(final IDataSourceTableListener listener) {
        m_eventSupport.remove(listener);
    }
    
    @Override
    public IKey insert(final IFeature feature) {
        return m_jdbcTable.insert(feature);
    }
    
    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection) {
        return m_jdbcTable.insert(featureCollection);
    }
    
    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval) {
        return m_jdbcTable.insert(featureCollection, commitInterval);
    }
    
    @Override
    public LegendMetadata getLegendMetadata(final String descriptionColumn, final Envelope view) {
        return m_legendProvider.getLegendMetadata(descriptionColumn, view);
    }
    
    /**
     * A table that is not volatile is never reported as modified, and the query below runs only
     * for volatile ones.
     */
    @Override
    public boolean isModified() {
        if(!JdbcDataAccessUtilities.isVolatile(getDefinition())) {
            return false;
        }
        final String schemaSQL = getSchemaSQL();
        // A null result, such as when the table is gone from sqlite_master, counts as modified;
        // otherwise any change in the text does.
        return schemaSQL == null || !schemaSQL.equals(m_schemaSQL);
    }
    
    private String getSchemaSQL() {
        // Cast to JDBCNamedTableDefinition to reach its entity description, which carries the
        // table name.
        final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition)m_jdbcTable.getDefinition();
        final DataSourceEntityDescription entity = tableDefinition.getEntityDescription();
        // A fresh connection is obtained for each call and closed in the finally block.
        final Connection connection = getDataSource().obtainConnection();
        try {
            // Quotes in the table name are doubled to keep the SQL literal intact.
            return JdbcDataAccessUtilities.getDBTimestamp(connection,
                "SELECT sql FROM sqlite_master WHERE type='table' AND name='"
                    + String.valueOf(entity.getEntityName()).replace("'", "''") + "'");
        } catch (Exception ex) {
            // Any failure, including one in the query, is rethrown unchecked with the original as
            // its cause.
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }
    
    @Override
    public int update(final IUpdate update) {
        return m_jdbcTable.update(update);
    }
    
    @Override
    public int delete(final IDelete delete) {
        return m_jdbcTable.delete(delete);
    }
    
}
