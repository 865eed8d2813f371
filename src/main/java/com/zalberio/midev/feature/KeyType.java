package com.zalberio.midev.feature;

/**
 * How a table's primary key is given.
 */
public enum KeyType
{
    /**
     * Key columns of the table.
     */
    EXPLICIT,
    /**
     * A key the data source makes up (such as a row number).
     */
    IMPLICIT,
    /**
     * No key.
     */
    NONE
}
