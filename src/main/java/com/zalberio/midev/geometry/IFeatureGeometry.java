package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

/**
 * A geometry that can be the value of a feature attribute, with a representative point.
 */
public interface IFeatureGeometry extends IGeometry
{
    DirectPosition getRepresentativePoint();

    void setRepresentativePoint(DirectPosition dp);

    void initializeRepresentativePoint();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    IFeatureGeometry getCopy();

    @Override
    IFeatureGeometry getCopy(CoordSys csys);
}
