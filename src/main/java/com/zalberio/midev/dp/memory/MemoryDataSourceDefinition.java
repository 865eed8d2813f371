/*
 * A definition of a memory data source with no settings. Every instance equals every other, shares
 * one hash code and names the shared MemoryDataProvider.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataSourceDefinition;

/**
 * The definition of a memory data source; it has no settings.
 */
public final class MemoryDataSourceDefinition implements IDataSourceDefinition
{
    @Override
    public MemoryDataProvider getDataProvider()
    {
        return MemoryDataProvider.getInstance();
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof MemoryDataSourceDefinition;
    }

    @Override
    public int hashCode()
    {
        return MemoryDataSourceDefinition.class.hashCode();
    }
}
