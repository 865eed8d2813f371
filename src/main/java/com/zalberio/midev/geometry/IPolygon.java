package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;

import java.util.Iterator;

/**
 * An area given by an exterior ring and any number of interior rings (holes).
 */
public interface IPolygon extends IGeometry
{
    IRing getExteriorRing();

    int getInteriorRingCount();

    Iterator<IRing> getInteriorRingIterator();

    /**
     * Covariant override, so copies need no cast.
     */
    @Override
    IPolygon getCopy();

    @Override
    IPolygon getCopy(CoordSys csys);
}
