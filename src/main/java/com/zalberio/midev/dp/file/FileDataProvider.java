/*
 * Dispatches the opening of file tables to format handlers discovered through ServiceLoader, using
 * one shared instance. A caller builds a FileDataSourceDefinition and opens it as a
 * FileDataSource; each openTable call on that source checks it is still open, asks the handlers in
 * discovery order for the table, and records the result with the source's support object. The
 * handler list is filled once, when the class initialises, and nothing changes it afterwards.
 */
package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.LoggerFactory;

/**
 * Opens file tables of any format: each table definition is handed to the
 * {@link IFileTableDefinitionHandler}s (found with ServiceLoader) until one opens it.
 */
public final class FileDataProvider implements IFileDataProvider
{
    private static final FileDataProvider INSTANCE = new FileDataProvider();

    private final List<IFileTableDefinitionHandler> m_handlers = new ArrayList<IFileTableDefinitionHandler>();

    private FileDataProvider()
    {
        for (IFileTableDefinitionHandler handler : ServiceLoader.load(IFileTableDefinitionHandler.class))
        {
            m_handlers.add(handler);
        }
    }

    public static FileDataProvider getInstance()
    {
        return INSTANCE;
    }

    public FileDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        return new FileDataSourceDefinition(connectionDefinition);
    }

    public IDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // The definition must be a FileDataSourceDefinition; any other kind fails the cast with a
        // ClassCastException.
        return new FileDataSource((FileDataSourceDefinition) dataSourceDefinition);
    }

    /**
     * Asks each handler in turn to open the table.
     *
     * @throws DataAccessException if no handler knows the definition
     */
    IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition, IFileTableDefinition tableDefinition)
    {
        // The first non-null table wins, so when two handlers accept the same file, the one
        // ServiceLoader found earlier opens it.
        for (IFileTableDefinitionHandler handler : m_handlers)
        {
            final IDataSourceTable table = handler.openTable(dataSourceDefinition, tableDefinition);
            if (table != null)
            {
                return table;
            }
        }
        // Also reached when ServiceLoader found no handlers at all.
        throw new DataAccessException("No file data provider handles " + tableDefinition.getFile());
    }

    private final class FileDataSource implements IDataSource
    {
        private final DataSourceSupport m_support;

        private FileDataSource(FileDataSourceDefinition definition)
        {
            m_support = new DataSourceSupport(definition, LoggerFactory.getLogger(FileDataProvider.class));
        }

        public IDataSourceDefinition getDefinition()
        {
            return m_support.getDataSourceDefinition();
        }

        public IDataSourceTable openTable(ITableDefinition tableDefinition)
        {
            // Runs before any handler is asked to open the table.
            m_support.assertNotClosed();
            final IDataSourceTable table = FileDataProvider.this.openTable(
                    (FileDataSourceDefinition) getDefinition(), (IFileTableDefinition) tableDefinition);
            // Each call uses a fresh anonymous key that equals no other, so two openings of the
            // same definition never share a key.
            m_support.add(new DataSourceSupport.IKey() { }, table);
            return table;
        }

        public void close()
        {
            m_support.close();
        }

        public boolean isClosed()
        {
            return m_support.isClosed();
        }

        public Iterator<IDataSourceTable> iterator()
        {
            return m_support.iterator();
        }
    }
}
