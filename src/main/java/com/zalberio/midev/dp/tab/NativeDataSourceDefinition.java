/*
 * A file data source definition whose provider is always the shared NativeDataProvider. The
 * no-argument form passes a null connection definition, which is the form NativeDataProvider uses
 * for its own lazily created source.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

/**
 * A data source of .tab tables.
 */
public final class NativeDataSourceDefinition extends FileDataSourceDefinition
{
    public NativeDataSourceDefinition()
    {
        this(null);
    }

    public NativeDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        super(connectionDefinition);
    }

    @Override
    public IDataProvider getDataProvider()
    {
        return NativeDataProvider.getInstance();
    }
}
