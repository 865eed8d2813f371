package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run is-null filters.
 */
public final class IsNullFilterCapability extends AbstractCapability
{
    /**
     * No settings; the table supports is-null filters whenever an instance is set.
     */
    public IsNullFilterCapability()
    {
    }
}
