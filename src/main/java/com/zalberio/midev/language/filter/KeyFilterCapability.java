package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run key filters.
 */
public final class KeyFilterCapability extends AbstractCapability
{
    /**
     * Stateless; only whether it is present in the capabilities matters.
     */
    public KeyFilterCapability()
    {
    }
}
