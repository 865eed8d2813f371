/*
 * Base for JDBC data sources: from a data source definition it builds a connection provider, reads
 * connection properties once through a borrowed connection, and then hands out connections and
 * tables. openTable works under a lock. It looks in a cache held by DataSourceSupport, keyed by
 * the named table's entity description, and creates and caches a table only on a miss. Subclasses
 * build the concrete table in createIJDBCTable, and JDBCDataSourceSupport may wrap it as an XY
 * table. Closing closes the general support object first and then the JDBC one, which disposes the
 * provider.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.TableClosedException;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionProvider;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.jdbc.core.AttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.logging.Logger;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class JDBCDataSource implements IJDBCDataSource {
    private static final Logger LOG = Logger.getInstance(JDBCDataSource.class);
    /**
     * Shared fallback used when the definition hands back no handler factory.
     */
    private static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY = new AttributeValueHandlerFactory();

    private final DataSourceSupport m_dataSourceSupport;
    private final JDBCDataSourceSupport m_jdbcDataSourceSupport;
    private final IAttributeValueHandlerFactory m_attributeValueHandlerFactory;
    /**
     * A mapping of function names to attribute value handlers.
     *
     * @see JDBCDataSource#getFunctionHandlers() for details.
     */
    private Map<String, IAttributeValueHandler> m_functionHandlers;
    private ISyntaxSupport m_syntaxSupport;
    private final Lock m_lock;

    protected JDBCDataSource(JDBCDataSourceDefinition dataSourceDefinition) {
        m_functionHandlers = new HashMap<String, IAttributeValueHandler>();

        // The provider must exist before properties can be read, since reading them requests a
        // connection from it during construction.
        final IJDBCConnectionProvider connectionProvider = JDBCDataSourceSupport.getConnectionProvider(
                dataSourceDefinition.getConnectionDefinition());
        final JDBCConnectionProperties connectionProperties = JDBCDataSourceSupport.getConnectionProperties(
                connectionProvider);
        m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG.getBaseLogger());
        m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition, connectionProperties,
                connectionProvider);
        final IAttributeValueHandlerFactory attributeValueHandlerFactory = dataSourceDefinition
                .getAttributeValueHandlerFactory();
        // A null factory from the definition falls back to the shared default, so
        // getAttributeValueHandlerFactory never returns null.
        m_attributeValueHandlerFactory = attributeValueHandlerFactory == null ?
                DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY :
                attributeValueHandlerFactory;
        // Guards openTable so two threads asking for the same named table can't both miss the
        // cache and each create and add a table.
        m_lock = new ReentrantLock();
    }

    @Override
    public JDBCDataSourceDefinition getDefinition() {
        return (JDBCDataSourceDefinition) m_dataSourceSupport.getDataSourceDefinition();
    }

    /**
     * The cache support is closed before the connection provider is disposed.
     */
    public void close() {
        m_dataSourceSupport.close();
        m_jdbcDataSourceSupport.close();
    }

    public boolean isClosed() {
        return m_dataSourceSupport.isClosed();
    }

    /**
     * Reports read-only for every instance, whatever the table definitions say; subclasses may
     * override.
     */
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public JDBCConnectionProperties getConnectionProperties() {
        return m_jdbcDataSourceSupport.getConnectionProperties();
    }

    @Override
    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
        return m_attributeValueHandlerFactory;
    }

    /**
     * @return map of function names to attribute value handlers.
     */
    protected Map<String, IAttributeValueHandler> getFunctionHandlers() {
        return m_functionHandlers;
    }

    public ISyntaxSupport getSyntaxSupport() {
        // Built on the first call from the connection properties and the definition's syntax
        // definition, then reused for later calls.
        if (m_syntaxSupport == null) {
            m_syntaxSupport = new SyntaxSupport(getConnectionProperties(), getDefinition().getSyntaxDefinition());
        }
        return m_syntaxSupport;
    }

    @Override
    public Connection obtainConnection() {
        return m_jdbcDataSourceSupport.obtainConnection();
    }

    /**
     * Checks this source's own closed flag and throws TableClosedException; openTable uses the
     * support object's check instead.
     */
    protected void assertNotClosed() {
        if (isClosed()) {
            throw new TableClosedException();
        }
    }

    @Override
    public IDataSourceTable openTable(ITableDefinition definition) {
        // Checked before taking the lock, so a closed source fails without waiting for other
        // openers.
        m_dataSourceSupport.assertNotClosed();

        m_lock.lock();
        try {
            // The cast fails with a ClassCastException for a definition that isn't an
            // IJDBCTableDefinition, before the type check below runs.
            final DataSourceSupport.IKey key = createKey((IJDBCTableDefinition) definition);

            // Only named table definitions are served; any other definition type falls through to
            // the DataAccessException. For example, a second call with a definition for the same
            // entity description returns the table object cached by the first call.
            if ( definition instanceof JDBCNamedTableDefinition ) {
                IDataSourceTable r = m_dataSourceSupport.getCachedTable(key);
                if ( r == null ) {
                    r = createDataSourceTable(definition);
                    m_dataSourceSupport.add(key, r);
                }
                return r;
            }

            throw new DataAccessException("Unknown IJDBCTableDefinition: " + definition.getClass().getName());
        }
        finally {
            m_lock.unlock();
        }
    }

    /**
     * Create a JDBC table based on a table definition.
     * 
     * @param dataProvider specifies the data provider of the table definition that will be used by the table.
     * @param dataSource identifies the data source that the table will read from.
     * @param tableDefinition specifies the table definition that will be used by the table.
     * 
     * @return new JDBC table corresponding to the tableDefinition.
     */
    protected abstract IJDBCTable createIJDBCTable(IJDBCDataProvider dataProvider, JDBCDataSource dataSource, IJDBCTableDefinition tableDefinition);
    
    /**
     * Create a table that corresponds to a given table definition.
     * 
     * @param tableDefinition specifies the definition of the table to be created.
     * 
     * @return new (uncached) table corresponding to tableDefinition.
     */
    private IDataSourceTable createDataSourceTable(ITableDefinition tableDefinition) {
        // The subclass builds the table with this source and the definition's data provider, cast
        // to IJDBCDataProvider; createXYTable then returns it unchanged or wrapped as an XY table.
        final IJDBCTable table = createIJDBCTable((IJDBCDataProvider)tableDefinition.getDataProvider(), this, (IJDBCTableDefinition) tableDefinition);
        return m_jdbcDataSourceSupport.createXYTable(table);
    }

    public Iterator<IDataSourceTable> iterator() {
        return m_dataSourceSupport.iterator();
    }

    /**
     * Keys here depend only on the entity description, unlike JDBCDataSourceSupport.createKey,
     * which also folds in column hints and flags.
     */
    private DataSourceSupport.IKey createKey(IJDBCTableDefinition tableDefinition) {
        if ( tableDefinition instanceof JDBCNamedTableDefinition ) {
            return new DataSourceEntityDescriptionKey(((JDBCNamedTableDefinition)tableDefinition).getEntityDescription());
        }
        return null;
    }

    /**
     * Cache key whose equality and hash follow the wrapped entity description alone, so two named
     * definitions for the same entity share one cached table.
     */
    private static final class DataSourceEntityDescriptionKey implements DataSourceSupport.IKey {
        private final DataSourceEntityDescription m_entity;

        private DataSourceEntityDescriptionKey(DataSourceEntityDescription entity) {
            m_entity = entity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DataSourceEntityDescriptionKey that = (DataSourceEntityDescriptionKey) o;

            if (!m_entity.equals(that.m_entity)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return m_entity.hashCode();
        }
    }

}
