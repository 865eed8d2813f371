package com.zalberio.midev.data;

/**
 * A column of a data source entity.
 */
public interface IDataSourceColumnDescription
{
    DataSourceEntityDescription getEntity();

    String getColumnName();

    /**
     * The type as the data source names it, given as a string.
     */
    String getColumnDataType();
}
