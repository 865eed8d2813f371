package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

import java.util.Iterator;

/**
 * A collection of feature geometries of mixed types.
 */
public interface IMultiFeatureGeometry extends IFeatureGeometry, Iterable<IFeatureGeometry>
{
    /**
     * Returns how many member geometries are of the given type.
     */
    int getCount(GeometryType type);

    Iterator<IPoint> getPointIterator();

    Iterator<IMultiPoint> getMultiPointIterator();

    Iterator<IMultiCurve> getMultiCurveIterator();

    Iterator<IMultiPolygon> getMultiPolygonIterator();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    IMultiFeatureGeometry getCopy();

    @Override
    IMultiFeatureGeometry getCopy(CoordSys csys);
}
