package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run like filters.
 */
public final class LikeFilterCapability extends AbstractCapability
{
    /**
     * Holds nothing; its presence in the capabilities is the whole signal.
     */
    public LikeFilterCapability()
    {
    }
}
