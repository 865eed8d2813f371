package com.zalberio.midev.language;

/**
 * A search of a table.
 */
public interface ISearch
{
}
