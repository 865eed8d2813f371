package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run distance filters of the given types.
 */
public final class DistanceFilterCapability extends AbstractOperatorCapability<DistanceFilterType>
{
    /**
     * Private, unlike AttributeFilterCapability's constructor, so instances come only through
     * build.
     */
    private DistanceFilterCapability(DistanceFilterType... operators)
    {
        super(operators);
    }

    /**
     * Lists the distance filter types the table runs; unlisted types are unsupported.
     */
    public static DistanceFilterCapability build(DistanceFilterType... operators)
    {
        return new DistanceFilterCapability(operators);
    }
}
