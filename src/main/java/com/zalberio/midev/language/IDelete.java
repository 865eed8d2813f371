package com.zalberio.midev.language;

/**
 * A delete of features from a table.
 */
public interface IDelete
{
}
