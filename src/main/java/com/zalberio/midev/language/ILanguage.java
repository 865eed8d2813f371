package com.zalberio.midev.language;

/**
 * A language in which tables are searched or changed.
 */
public interface ILanguage
{
}
