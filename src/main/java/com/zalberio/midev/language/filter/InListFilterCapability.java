package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run in-list filters.
 */
public final class InListFilterCapability extends AbstractCapability
{
    /**
     * Carries no operators; being present in the capabilities is what marks support.
     */
    public InListFilterCapability()
    {
    }
}
