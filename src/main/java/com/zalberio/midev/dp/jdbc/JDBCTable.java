/*
 * Exposes one JDBC table as a feature table that can be searched, inserted into, updated and
 * deleted from. Searches run the table definition's filter or aggregation executor on a newly
 * obtained connection and wrap the ResultSet in a cursor that keeps that connection open. A
 * FilterSearch that selects nothing on a table without a primary key is answered with a row count
 * instead. All writes, including the collection-style add and remove, go through one
 * JDBCTableEditor that is created on first use. The definition, metadata, data source, listeners
 * and closed state live in the shared DataSourceTableSupport, and most operations check it is not
 * closed before acting.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.AttributeDefinitionUtilities;
import com.zalberio.midev.util.EmptyFeatureCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

public final class JDBCTable implements IJDBCTable, IUpdateableDataSourceTable, IDeleteableDataSourceTable
{
    private static final Logger LOG = Logger.getInstance(JDBCTable.class);

    /**
     * Stays null until the first write calls initTableEditor, which is why it is not final.
     */
    private JDBCTableEditor m_jdbcTableEditor;
    /**
     * Sole holder of the definition, metadata and data source; the getters below cast them back to
     * their JDBC types, which holds because the constructor only ever passes JDBC types in.
     */
    private final DataSourceTableSupport m_tableSupport;

    JDBCTable(IJDBCTableDefinition tableDefinition, IJDBCTableMetadata tableMetadata, IJDBCDataSource dataSource)
    {
        m_tableSupport = new DataSourceTableSupport(dataSource, tableDefinition, tableMetadata, LOG.getBaseLogger());;
    }

    @Override
    public IJDBCTableDefinition getDefinition() {
        return (IJDBCTableDefinition) m_tableSupport.getTableDefinition();
    }

    @Override
    public IJDBCDataSource getDataSource() {
        return (IJDBCDataSource)m_tableSupport.getDataSource();
    }

    @Override
    public IJDBCTableMetadata getMetadata() {
        return (IJDBCTableMetadata)m_tableSupport.getTableMetadata();
    }

    @Override
    public boolean isTransient() {
        // The closed check still runs, so on a closed table this fails instead of returning false.
        m_tableSupport.assertNotClosed();
        return false;
    }

    @Override
    public ICursor search(ISearch search) {
        return search(search, null);
    }

    @Override
    public ICursor search(ISearch iSearch, Map<CursorProperties, Object> cursorProps) {
        return search(iSearch, cursorProps, new JDBCResultSetCursorFactory());
    }

    /**
     * Both shorter overloads end here with a new default factory; passing another factory changes
     * only how the ResultSet cursor is built. FilterSearch and AggregatingSearch are the only
     * accepted types, and every cursor except the count-only shortcut is wrapped in a
     * FailFastCursor tied to this table.
     */
    public ICursor search(ISearch iSearch, Map<CursorProperties, Object> cursorProperties, JDBCResultSetCursorFactory jdbcResultSetCursorFactory)
    {
    	m_tableSupport.assertNotClosed();

    	final IJDBCTableDefinition tableDef = this.getDefinition();
    	ICursor iCursor;
    	if(iSearch instanceof FilterSearch)
    	{
    		final FilterSearch filterSearch = (FilterSearch)iSearch;

    		final SelectList selectList = filterSearch.getSelectList();
    		// With an empty select list and no usable primary key the query is replaced by a row
    		// count. When a primary key exists, the select list is instead passed to
    		// JDBCPrimaryKeyHandler further down.
    		if( selectList.isEmpty() && (!isPkMetaDataDefined()))
    		{
    			final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
    			// Single-entry map of this definition to null, the same shape the executors get on
    			// every path.
    			tableDefMap.put(tableDef, null);
    			
    			return getEmptyFeatureCursor(tableDefMap, tableDef.getFilterExecutor(), filterSearch);
    		}
			
    		iCursor = getJdbcResultSetCursor(filterSearch, cursorProperties, jdbcResultSetCursorFactory, tableDef);
    	}
    	else if(iSearch instanceof AggregatingSearch)
    	{
    		final AggregatingSearch aggregatingSearch = (AggregatingSearch)iSearch;
			
    		iCursor = getJdbcResultSetCursor(aggregatingSearch, cursorProperties, jdbcResultSetCursorFactory, tableDef);
    	}
    	else
    	{
    		throw new UnsupportedOperationException();
    	}
    		   
    	return new FailFastCursor(this, iCursor);
    }

    /**
     * True only when primary key metadata exists and its key type is something other than
     * KeyType.NONE.
     */
    private boolean isPkMetaDataDefined()
    {
    	final IJDBCTableMetadata tableMetadata = this.getMetadata();
    	final PrimaryKeyMetadata pkMetadata = tableMetadata.getPrimaryKeyMetadata();
		return ((pkMetadata != null) && (pkMetadata.getKeyType() != KeyType.NONE));
    }
    
    /**
     * Builds a new FilterSearch that differs only in its select list, runs it, and derives the
     * feature metadata from that new search so the fields match the columns actually requested. On
     * success the connection is owned by the returned cursor; it is closed here only on failure.
     */
    private ICursor getJdbcResultSetCursor(final FilterSearch filterSearch,
			final Map<CursorProperties, Object> cursorProperties,
			final JDBCResultSetCursorFactory jdbcResultSetCursorFactory,
			final IJDBCTableDefinition tableDef)
    {
    	final IFilterExecutor executor = tableDef.getFilterExecutor();
		SelectList selectList = filterSearch.getSelectList();
    	
		final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
		tableDefMap.put(tableDef, null);
		
		// Wildcards are replaced by the table's attribute definitions before the key handler runs,
		// so later steps see explicit attributes.
		if(SelectListUtilities.hasWildcards(selectList))
		{
			selectList = SelectListUtilities.expandWildcardAttributes(selectList,
						m_tableSupport.getTableMetadata().getAttributeDefinitions());
		}
		
		JDBCPrimaryKeyHandler primaryKeyHandler = null;
		final IJDBCTableMetadata tableMetadata = this.getMetadata();
		final PrimaryKeyMetadata pkMetadata = tableMetadata.getPrimaryKeyMetadata();
		
		// The key handler both reshapes the select list here and is given to the cursor, which is
		// then passed through adjustCursor.
		if(this.isPkMetaDataDefined())
		{
			primaryKeyHandler = new JDBCPrimaryKeyHandler(tableMetadata);
			selectList = primaryKeyHandler.prepareSelectList(selectList);
		}
		
		FilterSearch newFilterSearch = new FilterSearch(selectList,
				filterSearch.getFilter(),
				filterSearch.getOrderBy(),
				filterSearch.getOrderByDirection(),
				filterSearch.getLimit(),
				filterSearch.getOffset());

		// Not closed on success, because the cursor reads the ResultSet through this connection.
		Connection connection = getDataSource().obtainConnection();
		
		try
		{
		final ResultSet rs = executor.execute(connection, tableDefMap, this.getMetadata(), newFilterSearch, cursorProperties);
		// The fields are filtered by the rebuilt search and the primary key metadata, and one
		// value handler is built per field from the data source's handler factory.
		final IFeatureMetadata fields = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(getMetadata().getAttributeDefinitions(), newFilterSearch, pkMetadata), pkMetadata);
		final Map<IAttributeDefinition, IAttributeValueHandler> handlers = JDBCUtilities.buildHandlers(getDataSource().getAttributeValueHandlerFactory(), fields.getAttributeDefinitions());
		
		ICursor iCursor = jdbcResultSetCursorFactory.getJDBCResultSetCursor(connection, rs, this.getDataSource(), fields, handlers, primaryKeyHandler);
		
		if(primaryKeyHandler != null)
		{
			iCursor = primaryKeyHandler.adjustCursor(iCursor);
		}
		
		return iCursor;
		}
		catch(Exception e)
		{
			
			// The cursor never took ownership of the connection, so it is closed here; checked and
			// unchecked exceptions alike are rethrown wrapped in a RuntimeException.
			DbUtils.closeQuietly(connection);
			throw new RuntimeException(e);
		}
    }
    
    
    /**
     * Same path as the filter search, but with no wildcard expansion and no key handling. The
     * cursor gets a null key handler, and the feature metadata carries no primary key metadata.
     */
    private ICursor getJdbcResultSetCursor(final AggregatingSearch aggregatingSearch,
			final Map<CursorProperties, Object> cursorProperties,
			JDBCResultSetCursorFactory jdbcResultSetCursorFactory,
			final IJDBCTableDefinition tableDef)
	{
    	final IAggregationExecutor executor = tableDef.getAggregationExecutor();
    	final Map<IJDBCTableDefinition, String> tableDefMap = new HashMap<IJDBCTableDefinition, String>();
		tableDefMap.put(tableDef, null);
		
		Connection connection = getDataSource().obtainConnection();

		try
		{
			final ResultSet rs = executor.execute(connection, tableDefMap, this.getMetadata(), aggregatingSearch, cursorProperties);
			final IFeatureMetadata fields = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(this.getMetadata().getAttributeDefinitions(), aggregatingSearch));
			final Map<IAttributeDefinition, IAttributeValueHandler> handlers = JDBCUtilities.buildHandlers(getDataSource().getAttributeValueHandlerFactory(), fields.getAttributeDefinitions());
			
			ICursor iCursor = jdbcResultSetCursorFactory.getJDBCResultSetCursor(connection, rs, this.getDataSource(), fields, handlers, null);
		
			return iCursor;
		}
		catch(Exception e)
		{
			
			DbUtils.closeQuietly(connection);
			throw new RuntimeException(e);
		}

	}

	// Nothing is selected: only the number of matching rows is needed.
	private ICursor getEmptyFeatureCursor(final Map<IJDBCTableDefinition, String> tableDefMap, final IFilterExecutor executor, final FilterSearch filterSearch)
    {
    	// Closed in the finally block, unlike the search paths, because the count cursor keeps no
    	// connection.
    	Connection connection = getDataSource().obtainConnection();

    	try
    	{
	    	// Counts the rows matching the filter; the select list, ordering, offset and limit are
	    	// not passed to the executor.
	    	final int count = executor.getCount(connection, tableDefMap, filterSearch.getFilter(), this.getMetadata());
			Integer offset = filterSearch.getOffset();
			if(offset == null) offset = 0;
			Integer limit = filterSearch.getLimit();
			if(limit == null) limit = count;
			// Offset and limit are applied to the count, the limit being a number of rows. For
			// example, count 100, offset 10 and limit 30 give 30; count 100 with offset 10 and no
			// limit gives 90; an offset past the count gives 0.
			final int availableCount = Math.max(0, Math.min(count - offset, limit));
			return new EmptyFeatureCursor(availableCount);
    	}
    	finally
    	{
    		DbUtils.closeQuietly(connection);
    	}
    }
    	


    /**
     * Delegates to the shared support, passing this table so it can act on its behalf.
     */
    @Override
    public void close() {
        m_tableSupport.close(this);
    }

    @Override
    public boolean isClosed() {
        return m_tableSupport.isClosed();
    }

    @Override
    public boolean isReadOnly() {
        // Read straight from metadata without a closed check.
        return getMetadata().isReadOnly();
    }

    @Override
    public IFeatureIterator iterator() {
        // Goes through the full search path, so the returned iterator is a FailFastCursor over all
        // rows.
        return search(FilterSearch.searchALL(),null);
    }

    @Override
    public void add(IFeature iFeature) {
        // The key returned by insert is dropped.
        insert(iFeature);
    }

    @Override
    public void addAll(IFeatureCollection iFeatureCollection) {
        insert(iFeatureCollection);        
    }

    @Override
    public void remove(IFeature iFeature) {
        // Deletes a single key with a commit interval of 50.
        delete(new PrimaryKeyDelete(Collections.singletonList(iFeature.getKey()), 50));
    }

    /**
     * All keys are gathered before anything is deleted, so a feature without a key fails the whole
     * call with no rows removed. The iterator is disposed even when that exception is thrown.
     */
    @Override
    public void removeAll(IFeatureCollection iFeatureCollection) {
    	IFeatureIterator it = iFeatureCollection.iterator();
    	List<IKey> primaryKeys = new ArrayList<IKey>();
    	try {
    		while(it.hasNext()){
    			IFeature feature = it.next();
    			IKey key = feature.getKey();
    			if(key == null) throw new JDBCDataProviderRuntimeException("Missing Primary Key in a Feature");
    			primaryKeys.add(key);
    		}
    	}
    	finally{
    		it.dispose();
    	}
    	// An empty collection returns before delete, so neither the closed check nor editor
    	// creation happens.
    	if(primaryKeys.isEmpty()) return;
    	delete(new PrimaryKeyDelete(primaryKeys, 50));
    }

    @Override
    public void clear() {
        // The closed check runs first, so on a closed table that failure is raised instead of
        // UnsupportedOperationException.
        m_tableSupport.assertNotClosed();
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(IDataSourceTableListener iTableListener) {
        m_tableSupport.add(iTableListener);
    }

    @Override
    public void remove(IDataSourceTableListener iDataSourceTableListener) {
        m_tableSupport.remove(iDataSourceTableListener);
    }

    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        // Always unsupported, with no closed check.
        throw new UnsupportedOperationException();
    }

	@Override
	public IKey insert(IFeature feature) {

		m_tableSupport.assertNotClosed();
		initTableEditor();
		// Single features are inserted with a commit interval of 50.
		return m_jdbcTableEditor.insert(feature,50);
	}

	@Override
	public List<IKey> insert(IFeatureCollection featureCollection) {
		
		// The same default interval of 50 as single inserts.
		return this.insert(featureCollection,50);
	}

	@Override
	public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
		
		m_tableSupport.assertNotClosed();
		initTableEditor();
		return m_jdbcTableEditor.insert(featureCollection,commitInterval);
	}

	@Override
	public int update(IUpdate update) {
		m_tableSupport.assertNotClosed();
		initTableEditor();
		return m_jdbcTableEditor.update(update);
		
	}


	/**
	 * Hook used by search to build the cursor; tests or subclasses can supply their own. The
	 * cursor it returns takes the open connection along with the ResultSet.
	 */
	public static class JDBCResultSetCursorFactory {

		public JDBCResultSetCursor getJDBCResultSetCursor(
				Connection connection, ResultSet resultSet,
				IJDBCDataSource dataSource, IFeatureMetadata fields,
				Map<IAttributeDefinition, IAttributeValueHandler> handlers,
				JDBCPrimaryKeyHandler primaryKeyHandler) 
		{
			return new JDBCResultSetCursor(connection, resultSet, dataSource,
					fields, handlers, primaryKeyHandler);
		}

	}


/**
 * Only JDBCNamedTableDefinition can be edited; for any other definition this throws on every call,
 * so all writes are unsupported. The null check is repeated inside the lock on this so that
 * threads arriving together build only one editor.
 */
private void initTableEditor(){
	final IJDBCTableDefinition tableDef = this.getDefinition();
	if(!(tableDef instanceof JDBCNamedTableDefinition)){
		throw new UnsupportedOperationException();
	}
	if(m_jdbcTableEditor == null)
	synchronized(this){
		if(m_jdbcTableEditor == null){
			DataSourceEntityDescription EntityDesc = ((JDBCNamedTableDefinition) tableDef).getEntityDescription();
			m_jdbcTableEditor = new JDBCTableEditor(this,EntityDesc);
		}
	}
}

	@Override
	public int delete(IDelete delete) {
		
		this.m_tableSupport.assertNotClosed();
		this.initTableEditor();
		// Any IDelete type reaches the editor, which chooses between key and filter deletes.
		return this.m_jdbcTableEditor.delete(delete);
	}


}
