/*
 * A singleton provider that opens memory data sources. The definition is cast to
 * MemoryDataSourceDefinition, so any other definition type fails with ClassCastException.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;

/**
 * The data provider of tables held in memory.
 */
public final class MemoryDataProvider implements IDataProvider
{
    private static final MemoryDataProvider INSTANCE = new MemoryDataProvider();

    private MemoryDataProvider()
    {
    }

    public static MemoryDataProvider getInstance()
    {
        return INSTANCE;
    }

    @Override
    public MemoryDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition)
    {
        // Each call returns a new data source, even for equal definitions.
        return new MemoryDataSource((MemoryDataSourceDefinition) dataSourceDefinition);
    }
}
