/*
 * Groups curves into one feature geometry. Iterating it yields each ICurve, which getLongestCurve
 * compares and MeasurementUtilities sums in meters.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * A set of curves.
 */
public interface IMultiCurve extends IFeatureGeometry, Iterable<ICurve>
{
    int getCurveCount();

    Length getLength(ComputationType ct);

    @Override
    IMultiCurve getCopy();

    @Override
    IMultiCurve getCopy(CoordSys csys);
}
