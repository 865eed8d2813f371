package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A connected sequence of curve segments.
 */
public interface ICurve extends IGeometry, Iterable<ICurveSegment>
{
    int getCurveSegmentCount();

    ICurveSegment getCurveSegment(int index);

    boolean isClosed();

    /**
     * The result is a Length tied to the computation type; CentroidUtilities reads its value with
     * getValue().
     */
    Length getLength(ComputationType ct);

    /**
     * Returns the whole curve as one line string.
     */
    ILineString asLineString();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    ICurve getCopy();

    @Override
    ICurve getCopy(CoordSys csys);
}
