package com.zalberio.midev.data;

/**
 * Opens data sources of one kind.
 */
public interface IDataProvider
{
    /**
     * Takes a definition for this provider's kind of data source.
     */
    IDataSource openDataSource(IDataSourceDefinition dataSourceDefinition);
}
