package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataSourceTable;

/**
 * Opens the tables of one file format for the file data provider. Handlers are found with
 * {@link java.util.ServiceLoader}.
 */
public interface IFileTableDefinitionHandler
{
    /**
     * @return the open table, or null if the definition is not of this handler's format
     */
    IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition, IFileTableDefinition tableDefinition);
}
