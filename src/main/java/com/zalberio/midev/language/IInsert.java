package com.zalberio.midev.language;

/**
 * An insert into a table.
 */
public interface IInsert
{
}
