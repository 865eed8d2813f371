/*
 * Describes an axis-aligned rectangle by its two corners. GeometryFactory builds one from corners
 * or from an Envelope.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * An axis-aligned rectangle.
 */
public interface IRectangle extends IFeatureGeometry
{
    DirectPosition getLowerLeft();

    DirectPosition getUpperRight();

    /**
     * Width and height are given as a Length under a ComputationType, like the other measurements.
     */
    Length getWidth(ComputationType ct);

    Length getHeight(ComputationType ct);

    IMultiPolygon asMultiPolygon();

    @Override
    IRectangle getCopy();

    @Override
    IRectangle getCopy(CoordSys csys);
}
