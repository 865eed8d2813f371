/*
 * Singleton that marks a search as MISQL; it is created eagerly, and the private constructor
 * prevents any other instance.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of MISQL searches.
 */
public final class MISqlLanguage implements ILanguage
{
    private static final MISqlLanguage INSTANCE = new MISqlLanguage();

    private MISqlLanguage()
    {
    }

    public static MISqlLanguage getInstance()
    {
        return INSTANCE;
    }
}
