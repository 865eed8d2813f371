package com.zalberio.midev.language;

/**
 * A deletion of features of a table.
 */
public interface IDelete
{
}
