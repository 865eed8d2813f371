package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run geometry join filters with the given operators.
 */
public final class GeometryJoinFilterCapability extends AbstractOperatorCapability<GeometryOperator>
{
    /**
     * Private: create through build, with every operator the table can join on.
     */
    private GeometryJoinFilterCapability(GeometryOperator... operators)
    {
        super(operators);
    }

    public static GeometryJoinFilterCapability build(GeometryOperator... operators)
    {
        return new GeometryJoinFilterCapability(operators);
    }
}
