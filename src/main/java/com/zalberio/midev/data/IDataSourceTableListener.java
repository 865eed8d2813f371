package com.zalberio.midev.data;

/**
 * Told when a data source table is closed.
 */
public interface IDataSourceTableListener
{
    /**
     * The closed table is available from the event's getTable.
     */
    void tableClosed(TableClosedEvent event);
}
