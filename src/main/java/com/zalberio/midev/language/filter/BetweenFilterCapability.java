package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run between filters.
 */
public final class BetweenFilterCapability extends AbstractCapability
{
    /**
     * Takes no operators: a table either runs between filters or does not.
     */
    public BetweenFilterCapability()
    {
    }
}
