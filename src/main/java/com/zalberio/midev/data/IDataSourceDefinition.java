package com.zalberio.midev.data;

/**
 * What is needed to open a data source, and the provider that opens it.
 */
public interface IDataSourceDefinition
{
    /**
     * The provider whose openDataSource takes this definition.
     */
    IDataProvider getDataProvider();
}
