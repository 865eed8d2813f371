package com.zalberio.midev.language.update;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of updates of the features a filter accepts.
 */
public final class FilterUpdateLanguage implements ILanguage
{
    /**
     * Created eagerly and shared; the private constructor keeps it the only instance.
     */
    private static final FilterUpdateLanguage INSTANCE = new FilterUpdateLanguage();

    private FilterUpdateLanguage()
    {
    }

    public static FilterUpdateLanguage getInstance()
    {
        return INSTANCE;
    }
}
