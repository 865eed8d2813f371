/*
 * A single shared FilterLanguage identifies the filter language and is the key that
 * FilterCapabilities are stored and looked up under.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of filter searches.
 */
public final class FilterLanguage implements ILanguage
{
    private static final FilterLanguage INSTANCE = new FilterLanguage();

    private FilterLanguage()
    {
    }

    public static FilterLanguage getInstance()
    {
        return INSTANCE;
    }
}
