/*
 * Groups polygons into one feature geometry; rectangles, ellipses and rounded rectangles turn into
 * one.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A set of polygons.
 */
public interface IMultiPolygon extends IFeatureGeometry, Iterable<IPolygon>
{
    int getPolygonCount();

    @Override
    IMultiPolygon getCopy();

    @Override
    IMultiPolygon getCopy(CoordSys csys);
}
