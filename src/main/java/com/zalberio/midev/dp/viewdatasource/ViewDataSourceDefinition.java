package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;

/**
 * The view data source: there is one, so all definitions are equal.
 */
public final class ViewDataSourceDefinition implements IDataSourceDefinition
{
    public IDataProvider getDataProvider()
    {
        return ViewDataProvider.getInstance();
    }

    @Override
    public boolean equals(Object o)
    {
        // All instances are equal, since there is one view data source.
        return o instanceof ViewDataSourceDefinition;
    }

    @Override
    public int hashCode()
    {
        // The same hash for every instance, to agree with equals.
        return ViewDataSourceDefinition.class.hashCode();
    }
}
