package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;

/**
 * Reads .tab tables.
 */
public final class NativeDataProvider implements IFileDataProvider
{
    /** Records are keyed by their record number. */
    public static final PrimaryKeyMetadata PRIMARY_KEY_METADATA = PrimaryKeyMetadata.create(KeyType.IMPLICIT);

    private static final NativeDataProvider INSTANCE = new NativeDataProvider();

    private NativeDataSource m_dataSource;

    private NativeDataProvider()
    {
    }

    public static NativeDataProvider getInstance()
    {
        return INSTANCE;
    }

    public NativeDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        return new NativeDataSource((NativeDataSourceDefinition) dataSourceDefinition);
    }

    public NativeDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        return new NativeDataSourceDefinition(connectionDefinition);
    }

    /**
     * Opens a .tab table through the provider's own data source.
     */
    public IDataSourceTable openTable(File tab, boolean isVolatile)
    {
        final NativeTableDefinition definition = new NativeTableDefinition(tab);
        definition.setVolatile(isVolatile);
        return getDataSource().openTable(definition);
    }

    /**
     * Opens the table {@code name} (with or without ".tab") of a directory.
     */
    public IDataSourceTable openTable(File directory, String name, boolean isVolatile)
    {
        return openTable(new File(directory, name.toLowerCase().endsWith(".tab") ? name : name + ".tab"), isVolatile);
    }

    private synchronized NativeDataSource getDataSource()
    {
        if (m_dataSource == null || m_dataSource.isClosed())
        {
            m_dataSource = openDataSource(new NativeDataSourceDefinition());
        }
        return m_dataSource;
    }
}
