package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run distance-to-edge filters.
 */
public final class DistanceToEdgeFilterCapability extends AbstractCapability
{
    /**
     * Holds no options: a table either runs these filters or does not.
     */
    public DistanceToEdgeFilterCapability()
    {
    }
}
