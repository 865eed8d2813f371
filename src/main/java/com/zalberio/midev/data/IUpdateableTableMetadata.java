package com.zalberio.midev.data;

/**
 * Table metadata that tells whether features can be updated.
 */
public interface IUpdateableTableMetadata
{
    /**
     * When false, updates are not to be sent to this table.
     */
    boolean supportsUpdate();
}
