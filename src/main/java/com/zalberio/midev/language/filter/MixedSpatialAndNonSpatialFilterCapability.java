package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run logical filters that mix spatial and non-spatial operands.
 */
public final class MixedSpatialAndNonSpatialFilterCapability extends AbstractCapability
{
    /**
     * No settings; being present in the capabilities is all that counts.
     */
    public MixedSpatialAndNonSpatialFilterCapability()
    {
    }
}
