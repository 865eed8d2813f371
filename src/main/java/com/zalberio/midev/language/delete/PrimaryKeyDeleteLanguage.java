package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of deletes of features by primary key.
 */
public final class PrimaryKeyDeleteLanguage implements ILanguage
{
    /**
     * The only instance, since the constructor is private; get it through getInstance.
     */
    private static final PrimaryKeyDeleteLanguage INSTANCE = new PrimaryKeyDeleteLanguage();

    private PrimaryKeyDeleteLanguage()
    {
    }

    public static PrimaryKeyDeleteLanguage getInstance()
    {
        return INSTANCE;
    }
}
