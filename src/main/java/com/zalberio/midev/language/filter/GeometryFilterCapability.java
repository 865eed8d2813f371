package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run geometry filters with the given operators.
 */
public final class GeometryFilterCapability extends AbstractOperatorCapability<GeometryOperator>
{
    /**
     * Private: instances come only from build, given the operators the table supports.
     */
    private GeometryFilterCapability(GeometryOperator... operators)
    {
        super(operators);
    }

    public static GeometryFilterCapability build(GeometryOperator... operators)
    {
        return new GeometryFilterCapability(operators);
    }
}
