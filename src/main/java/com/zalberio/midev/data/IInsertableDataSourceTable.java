package com.zalberio.midev.data;

/**
 * A data source table that takes insert statements.
 */
public interface IInsertableDataSourceTable extends IDataSourceTable
{
}
