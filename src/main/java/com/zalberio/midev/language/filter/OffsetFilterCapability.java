package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can skip the first features a filter search returns.
 */
public final class OffsetFilterCapability extends AbstractCapability
{
    /**
     * There is one shared instance, and the private constructor makes getInstance the only way to
     * get it.
     */
    private static final OffsetFilterCapability INSTANCE = new OffsetFilterCapability();

    private OffsetFilterCapability()
    {
    }

    public static OffsetFilterCapability getInstance()
    {
        return INSTANCE;
    }
}
