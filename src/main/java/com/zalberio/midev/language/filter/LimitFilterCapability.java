package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can limit the number of features a filter search returns.
 */
public final class LimitFilterCapability extends AbstractCapability
{
    /**
     * One shared instance; the private constructor leaves getInstance as the only source.
     */
    private static final LimitFilterCapability INSTANCE = new LimitFilterCapability();

    private LimitFilterCapability()
    {
    }

    public static LimitFilterCapability getInstance()
    {
        return INSTANCE;
    }
}
