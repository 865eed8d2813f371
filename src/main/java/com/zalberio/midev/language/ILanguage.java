package com.zalberio.midev.language;

/**
 * A language a table understands (searches, updates, deletes...). Each language is a singleton,
 * used as the key of the capability map a table's metadata advertises.
 */
public interface ILanguage
{
}
