package com.zalberio.midev.language.update;

import com.zalberio.midev.language.ILanguageCapabilities;

/**
 * The table supports bulk updates.
 */
public final class BulkUpdateCapabilities implements ILanguageCapabilities
{
    /**
     * Holds no settings; an instance only marks that bulk updates are supported.
     */
    public BulkUpdateCapabilities()
    {
    }
}
