package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.Angle;

/**
 * An elliptical arc inside a bounding rectangle, between a start and an end angle.
 */
public interface ILegacyArc extends IFeatureGeometry
{
    IRectangle getRectangle();

    Angle getStartAngle();

    Angle getEndAngle();

    /**
     * Returns the arc as curves of a default number of points.
     */
    IMultiCurve asMultiCurve();

    /**
     * numPoints replaces the default point count of asMultiCurve().
     */
    IMultiCurve asMultiCurve(int numPoints);
}
