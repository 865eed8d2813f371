/*
 * Wraps one DirectPosition as a feature geometry, with getters for its x, y, z and measure.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A single position as a feature geometry.
 */
public interface IPoint extends IFeatureGeometry
{
    DirectPosition getDirectPosition();

    double getX();

    double getY();

    double getZ();

    MValue getM();

    @Override
    IPoint getCopy();

    @Override
    IPoint getCopy(CoordSys csys);
}
