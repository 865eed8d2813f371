package com.zalberio.midev.data;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A named connection to a data source; the data source is opened through the definition's data
 * provider on first use and kept.
 */
public class Connection implements IConnection {

    private final String m_name;
    private final IDataSourceDefinition m_dataSourceDefinition;
    private IDataSource m_dataSource;

    public Connection(String name, IDataSourceDefinition dataSourceDefinition) {
        // Only the definition is checked. The name may be null.
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        m_name = name;
        m_dataSourceDefinition = dataSourceDefinition;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public IDataSourceDefinition getDataSourceDefinition() {
        return m_dataSourceDefinition;
    }

    @Override
    public synchronized IDataSource getDataSource() {
        // Opened once under the lock, so concurrent first calls share one data source. If opening
        // throws, the field stays null and the next call tries again.
        if (m_dataSource == null) {
            m_dataSource = m_dataSourceDefinition.getDataProvider().openDataSource(m_dataSourceDefinition);
        }
        return m_dataSource;
    }

    /**
     * True when the data source, once opened, is cacheable and reports a change.
     */
    @Override
    public synchronized boolean isModified() {
        // This never opens the source. Before the first getDataSource() call it is false.
        return m_dataSource instanceof ICacheable && ((ICacheable) m_dataSource).isModified();
    }
}
