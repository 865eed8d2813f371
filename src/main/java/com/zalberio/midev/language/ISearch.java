package com.zalberio.midev.language;

/**
 * A search of a table.
 */
public interface ISearch
{
    /**
     * @return the language this search is written in.
     */
    ILanguage getLanguage();
}
