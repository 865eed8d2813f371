/*
 * Wraps a data-source table as an ITable, forwarding reads to the base table and sending searches,
 * updates and deletes through the engine utilities after guard checks. Construction fixes the
 * read-only flag once, then builds a TableMetadata and a column resolver from it, so both reflect
 * the base table at that moment. Inserts, update and delete first check that the base table is
 * open and that this table is writable. Inserts also require the base metadata's supportsAdd, and
 * update requires an updateable base table. The closed state is never stored here; it is asked of
 * the base table each time, while the modified state comes from the connection.
 */
package com.zalberio.midev.table;

import com.zalberio.midev.data.Connection;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IInsertableDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.TableClosedException;
import com.zalberio.midev.data.engine.DeleteUtilities;
import com.zalberio.midev.data.engine.InsertUtilities;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.data.engine.UpdateUtilities;
import com.zalberio.midev.feature.FeatureIteratorSupport;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.FeatureAttributeResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * An {@link ITable} that delegates to an underlying {@link IDataSourceTable}.
 */
public class Table implements ITable {

    /**
     * The session property key for making the base session read-only.
     */
    public static final String READONLY = "READONLY";

    /**
     * Source of isModified; when none is supplied it is built from the base data source's
     * definition.
     */
    private final IConnection m_connection;
    private final IDataSourceTable m_baseTable;

    private FeatureAttributeResolver m_columnResolver;

    /**
     * Computed once in init; checkReadOnly and the TableMetadata both use this value, so a later
     * change in the base table's own read-only state is not seen here.
     */
    private boolean m_bReadOnly;
    /**
     * Wrapper metadata handed out by getMetadata, built in init from the base table's metadata.
     */
    private TableMetadata m_tableMetadata;

    /**
     * Create an ITable with the provided {@link IDataSourceTable}.
     *
     * @param baseTable the base table
     */
    public Table(IDataSourceTable baseTable) {
        ArgumentValidator.assertNotNullReference( "baseTable", baseTable);
        m_baseTable = baseTable;
        // baseTable is validated first because getDataSource is called on it; the new Connection
        // gets a null first argument and the data source's definition.
        m_connection = new Connection( null, baseTable.getDataSource().getDefinition());
        // init reads m_baseTable, so it must run after the field is assigned.
        init();
    }

    public Table(IDataSourceTable baseTable, IConnection connection) {
        ArgumentValidator.assertNotNullReference( "baseTable", baseTable);
        ArgumentValidator.assertNotNullReference( "connection", connection);
        m_baseTable = baseTable;
        m_connection = connection;
        init();
    }

    protected void init() {
        // If the base table is read-only, determineReadOnly is skipped; otherwise the session
        // property alone decides.
        m_bReadOnly = m_baseTable.isReadOnly() || determineReadOnly();

        // The metadata gets the computed flag, so getMetadata reports read-only even when only the
        // session property made it so.
        m_tableMetadata = new TableMetadata(m_bReadOnly, m_baseTable.getMetadata());
        // instantiate a column resolver to resolve column names to attribute names
        m_columnResolver = new FeatureAttributeResolver( m_tableMetadata.getAttributeDefinitions());
    }

    @Override
    public ICursor search( ISearch search) {
        //noinspection RedundantCast
        return search(search, (Map<CursorProperties,Object>) null);
    }

    @Override
    public ICursor search( ISearch search, Map<CursorProperties,Object> cursorProperties) {
        assertNotClosed();
        // getBaseTable repeats the closed check, so a closed table fails before the search engine
        // is reached.
        return SearchUtilities.search( getBaseTable(), search, cursorProperties);
    }

    @Override
    public void close() {
        m_baseTable.close();
    }

    @Override
    public boolean isClosed() {
        return m_baseTable.isClosed();
    }

    @Override
    public ITableDefinition getDefinition() {
        return m_baseTable.getDefinition();
    }

    @Override
    public ITableMetadata getMetadata() {
        return m_tableMetadata;
    }

    @Override
    public Map<String, Object> getSessionProperties() {
        // determineReadOnly reads this map; with it empty, the READONLY lookup finds nothing
        // unless a subclass overrides this method.
        return Collections.emptyMap();
    }

    // Begin java.util.Collection
    @Override
    public IFeatureIterator iterator() {
        // Each call runs a full search and so opens a new cursor on the base table.
        return search( FilterSearch.searchALL());
    }

    /**
     * Same as insert(IFeature) but returns void rather than an IKey.
     */
    @Override
    public void add( IFeature feature) {
        insert( feature);
    }

    /**
     * Same as insert( IFeatureCollection) but returns void rather than a List&lt;IKey&gt;.
     */
    @Override
    public void addAll( IFeatureCollection features) {
        insert( features);
    }

    @Override
    public void remove( IFeature feature) {
        //noinspection ConstantConditions
        if (!m_baseTable.getMetadata().supportsRemove()) {
            // The capability is checked before delete runs its closed and read-only checks, so a
            // closed table that does not allow remove reports unsupported.
            throw new UnsupportedOperationException("Table is not deleteable.");
        }
        else {
            // A one-key primary-key delete; the feature must carry its key.
            delete( new PrimaryKeyDelete(Collections.singletonList(feature.getKey()), null));
        }
    }

    /**
     * Remove all the features in the feature collection.
     * @param features the collection of features to remove
     * @throws UnsupportedOperationException if the table is not deletable
     */
    @Override
    public void removeAll( IFeatureCollection features) {
        //noinspection ConstantConditions
        if (!m_baseTable.getMetadata().supportsRemove()) {
            throw new UnsupportedOperationException("Table is not deleteable.");
        }
        else {
            // Gathers the key of each feature in iteration order; for an empty collection the
            // early return below skips delete and its closed and read-only checks.
            final List<IKey> primaryKeys = FeatureIteratorSupport.toStream(features.iterator())
                    .map(IFeature::getKey)
                    .collect(Collectors.toList());

            // nothing to delete
            if (primaryKeys.isEmpty()) return;

            delete( new PrimaryKeyDelete(primaryKeys, null));
        }
    }

    /**
     * Not supported.
     * @throws UnsupportedOperationException always
     */
    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"UnnecessaryLocalVariable"})
    public boolean isTransient() {
        boolean result = m_baseTable.isTransient();
        return result;
    }

    @Override
    public boolean isReadOnly() {
        assertNotClosed();
        // The closed check comes first, so a closed table throws TableClosedException rather than
        // answering.
        return m_bReadOnly;
    }

    /**
     * Resolves column references in an expression to attribute names.
     * @param expression a search expression
     * @return the expression with columns replaced by attribute names.
     */
    @Override
    public IExpression resolve( IExpression expression) {
        assertNotClosed();
        // The resolver was built from the attribute definitions at construction time.
        return m_columnResolver.resolve( expression);
    }

    public IDataSourceTable getBaseTable() {
        assertNotClosed();
        return m_baseTable;
    }

    @Override
    public LegendMetadata getLegendMetadata( String descriptionColumn, Envelope view) {
        // Unlike most queries here, this one does not check for a closed table.
        return m_baseTable.getLegendMetadata( descriptionColumn, view);
    }

    @Override
    public IKey insert( IFeature feature) {
        ArgumentValidator.assertNotNullReference( "feature", feature);
        assertNotClosed();
        // Checks run in a fixed order: null argument, closed, read-only, then supportsAdd, so a
        // closed read-only table reports closed.
        checkReadOnly();
        //noinspection ConstantConditions
        if (!m_baseTable.getMetadata().supportsAdd()) {
            throw new UnsupportedOperationException();
        }
        else {
            return m_baseTable.insert( feature);
        }
    }

    @Override
    public List<IKey> insert( IFeatureCollection featureCollection) {
        ArgumentValidator.assertNotNullReference( "featureCollection", featureCollection);
        assertNotClosed();
        checkReadOnly();
        if (!m_baseTable.getMetadata().supportsAdd()) {
            throw new UnsupportedOperationException();
        }
        else {
            return m_baseTable.insert( featureCollection);
        }
    }

    @Override
    public List<IKey> insert( IFeatureCollection featureCollection, int commitInterval) {
        ArgumentValidator.assertNotNullReference( "featureCollection", featureCollection);
        // A commitInterval below 1, such as 0, is rejected before any other check.
        ArgumentValidator.assertNotOutOfRangeMinimum( "commitInterval", commitInterval, 1.0);
        assertNotClosed();
        checkReadOnly();
        //noinspection ConstantConditions
        if (!m_baseTable.getMetadata().supportsAdd()) {
            throw new UnsupportedOperationException();
        }
        else {
            return m_baseTable.insert( featureCollection, commitInterval);
        }
    }

    /*
     * {@inheritDoc}
     * @throws UnsupportedOperationException if the table is not updateable
     */
    @Override
    public int update( IUpdate update) {
        assertNotClosed();
        checkReadOnly();
        // Update support is judged by the base table's type, not by the metadata's supportsUpdate.
        if (!( m_baseTable instanceof IUpdateableDataSourceTable)) {
            throw new UnsupportedOperationException("Table is not updateable.");
        }
        else {
            return UpdateUtilities.update( m_baseTable, update);
        }
    }

    @Override
    public int delete( IDelete delete) {
        assertNotClosed();
        checkReadOnly();
        // No remove-capability check is made here; DeleteUtilities receives the base table
        // directly.
        return DeleteUtilities.delete( m_baseTable, delete );
    }

    @Override
    public boolean isModified() {
        return m_connection.isModified();
    }


    private void checkReadOnly() {
        if (m_bReadOnly) {
            throw new UnsupportedOperationException("Table is read only.");
        }
    }

    private boolean determineReadOnly() {
        boolean readOnly = false; // default is false

        // Example: a subclass map holding READONLY to Boolean.TRUE makes the table read-only even
        // when the base table is writable.
        Map<String, Object> sessionProperties = getSessionProperties();
        if (sessionProperties != null) {
            Object isReadOnly = sessionProperties.get( READONLY);
            // Only a Boolean counts; a String such as "true" leaves the result false.
            if (( isReadOnly != null) && ( isReadOnly instanceof Boolean)) {
                readOnly = (Boolean)isReadOnly;
            }
        }

        return readOnly;
    }

    private void assertNotClosed()
    {
        // Closed state comes solely from the base table, so closing it directly also closes this
        // wrapper.
        if (m_baseTable.isClosed()) {
            throw new TableClosedException();
        }
    }

    public InsertResponse insert( IInsert insert) {
        ArgumentValidator.assertNotNullReference( "insert", insert);

        assertNotClosed();
        checkReadOnly();

        //noinspection ConstantConditions
        if (!m_baseTable.getMetadata().supportsAdd()) {
            throw new UnsupportedOperationException();
        }

        // A base table that accepts IInsert statements handles the whole request, including its
        // own count.
        if( m_baseTable instanceof IInsertableDataSourceTable) {
            return InsertUtilities.insert((IInsertableDataSourceTable)m_baseTable, insert);
        } else {
            // Otherwise the statement is turned into a feature collection and inserted as
            // features.
            IFeatureCollection featureCollection = InsertUtilities.createFeatureCollection(m_baseTable, insert);

            Integer commitInterval = null;
            if (insert instanceof MISqlInsert) {
                commitInterval = ((MISqlInsert)insert).getCommitInterval();
            }
            // BulkInsert is tested after MISqlInsert, so for an object of both types its interval
            // wins.
            if (insert instanceof BulkInsert) {
                commitInterval = ((BulkInsert)insert).getCommitInterval();
            }

            // With no interval, the base table's plain collection insert is used; otherwise the
            // interval is passed on.
            if (commitInterval == null) {
                List<IKey> keys = m_baseTable.insert( featureCollection);
                // The reported count is the number of keys returned, e.g. three keys give a count
                // of 3.
                return new InsertResponse(keys, keys.size());
            } else {
                List<IKey> keys = m_baseTable.insert( featureCollection, commitInterval);
                return new InsertResponse(keys, keys.size());
            }
        }
    }

}
