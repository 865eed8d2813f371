package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run nearest filters.
 */
public final class NearestFilterCapability extends AbstractCapability
{
    /**
     * Holds no settings; a table either has this capability or lacks it.
     */
    public NearestFilterCapability()
    {
    }
}
