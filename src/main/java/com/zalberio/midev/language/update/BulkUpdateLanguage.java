package com.zalberio.midev.language.update;

import com.zalberio.midev.language.ILanguage;

/**
 * The language of updates of a collection of features by primary key.
 */
public final class BulkUpdateLanguage implements ILanguage
{
    /**
     * Created eagerly and shared; the private constructor keeps it the only instance.
     */
    private static final BulkUpdateLanguage INSTANCE = new BulkUpdateLanguage();

    private BulkUpdateLanguage()
    {
    }

    public static BulkUpdateLanguage getInstance()
    {
        return INSTANCE;
    }
}
