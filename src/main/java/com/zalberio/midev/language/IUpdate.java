package com.zalberio.midev.language;

/**
 * An update of features of a table.
 */
public interface IUpdate
{
}
