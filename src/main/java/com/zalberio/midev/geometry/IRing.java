package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A closed curve bounding a polygon.
 */
public interface IRing extends ICurve
{
    /**
     * Returns the ring with its positions in reverse order.
     */
    IRing reverse();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    IRing getCopy();

    @Override
    IRing getCopy(CoordSys csys);
}
