package com.zalberio.midev.language;

/**
 * An insert of features into a table.
 */
public interface IInsert
{
}
