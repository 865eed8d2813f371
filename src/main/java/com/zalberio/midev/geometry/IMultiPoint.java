/*
 * Groups points into one feature geometry that can be read as IPoint objects or as raw positions
 * through a list or an iterator.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A set of points.
 */
public interface IMultiPoint extends IFeatureGeometry, Iterable<IPoint>
{
    int getPointCount();

    IDirectPositionList getPositions();

    IDirectPositionIterator getDirectPositionIterator();

    @Override
    IMultiPoint getCopy();

    @Override
    IMultiPoint getCopy(CoordSys csys);
}
