package com.zalberio.midev.data;

/**
 * What is needed to open a table, and the provider of its data source.
 */
public interface ITableDefinition
{
    String getName();

    /**
     * The provider of the data source that holds this table.
     */
    IDataProvider getDataProvider();
}
