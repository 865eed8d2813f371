package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of deletes of the features a filter accepts.
 */
public final class FilterDeleteLanguage implements ILanguage
{
    /**
     * The only instance, since the constructor is private; shared through getInstance.
     */
    private static final FilterDeleteLanguage INSTANCE = new FilterDeleteLanguage();

    private FilterDeleteLanguage()
    {
    }

    public static FilterDeleteLanguage getInstance()
    {
        return INSTANCE;
    }
}
