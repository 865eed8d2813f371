/*
 * Opens only NativeTableDefinition instances and returns null for any other kind of definition.
 * For its own kind, it opens the data source through the shared native provider and asks that
 * source for the table.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinitionHandler;

/**
 * Opens .tab tables for the file data provider.
 */
public final class NativeTableDefinitionHandler implements IFileTableDefinitionHandler
{
    public IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition, IFileTableDefinition tableDefinition)
    {
        if (!(tableDefinition instanceof NativeTableDefinition))
        {
            return null;
        }
        return NativeDataProvider.getInstance().openDataSource(dataSourceDefinition).openTable(tableDefinition);
    }
}
