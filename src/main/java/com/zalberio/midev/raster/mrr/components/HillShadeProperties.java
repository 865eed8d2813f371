package com.zalberio.midev.raster.mrr.components;

import java.io.Serializable;

/**
 * The settings of a hill-shade effect (sun shadow or highlights). Only whether an intensity
 * component has one is sent to the MRR library, so all instances are alike; equality matters
 * because components are part of the renderer cache key.
 */
public final class HillShadeProperties implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public boolean equals(Object o)
    {
        // Every instance equals every other, and hashCode returns one constant for all of them.
        // This keeps cache keys consistent.
        return o instanceof HillShadeProperties;
    }

    @Override
    public int hashCode()
    {
        return HillShadeProperties.class.hashCode();
    }

    @Override
    public String toString()
    {
        return "HillShadeProperties";
    }
}
