package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * One piece of a curve, given by its control points.
 */
public interface ICurveSegment extends IGeometry
{
    int getControlPointCount();

    /**
     * Writes control point {@code index} into {@code dp} (a new one when null) and returns it.
     */
    DirectPosition getControlPoint(int index, DirectPosition dp);

    IDirectPositionList getControlPoints();

    IDirectPositionIterator getControlPointIterator();

    /**
     * CurveInterpolationType has only LINEAR.
     */
    CurveInterpolationType getInterpolationType();

    boolean isLinear();

    Length getLength(ComputationType ct);

    Length getStartDistance(ComputationType ct);

    Length getEndDistance(ComputationType ct);

    DirectPosition getPointForDistance(Length len);

    ILineString asLineString();

    ILineString asLineString(Length maxSpacing, Length maxOffset);

    ICurveSegment reverse();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    ICurveSegment getCopy();

    @Override
    ICurveSegment getCopy(CoordSys csys);
}
