package com.zalberio.midev.data;

/**
 * A browsed entry that can be opened as a table.
 */
public interface IConnectionBrowserNodeWithDataSource extends IConnectionBrowserNode
{
    /**
     * Wraps the table found at this entry.
     */
    PotentialDataSourceTable getPotentialDataSourceTable();
}
