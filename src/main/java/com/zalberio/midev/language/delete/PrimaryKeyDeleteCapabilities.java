/*
 * Signals support for deleting by primary key with one shared, stateless object: the private
 * constructor leaves getInstance as the only way to obtain it.
 */
package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.ILanguageCapabilities;

/**
 * The table supports deletes by primary key.
 */
public final class PrimaryKeyDeleteCapabilities implements ILanguageCapabilities
{
    private static final PrimaryKeyDeleteCapabilities INSTANCE = new PrimaryKeyDeleteCapabilities();

    private PrimaryKeyDeleteCapabilities()
    {
    }

    public static PrimaryKeyDeleteCapabilities getInstance()
    {
        return INSTANCE;
    }
}
