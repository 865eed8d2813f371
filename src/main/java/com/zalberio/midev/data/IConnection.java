package com.zalberio.midev.data;

/**
 * A named connection to a data source.
 */
public interface IConnection
{
    String getName();

    /**
     * Holds the provider that opens the data source on first use.
     */
    IDataSourceDefinition getDataSourceDefinition();

    /**
     * The data source, opened on first use.
     */
    IDataSource getDataSource();

    boolean isModified();
}
