package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A curve segment of straight lines between its control points.
 */
public interface ILineString extends ICurveSegment
{
    @Override
    ILineString getCopy();

    @Override
    ILineString getCopy(CoordSys csys);

    /**
     * Covariant override: reversing keeps the ILineString type.
     */
    @Override
    ILineString reverse();
}
