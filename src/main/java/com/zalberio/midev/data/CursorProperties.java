package com.zalberio.midev.data;

/**
 * Properties a cursor may have, asked for in a search and offered by a table.
 */
public enum CursorProperties
{
    /**
     * The cursor can go back (previous()).
     */
    SCROLLABLE,
    /**
     * The cursor can start again (rewind()).
     */
    REWINDABLE,
    /**
     * The cursor returns one page of the result; in a search the value is the {@link PageInfo}.
     */
    PAGEABLE
}
