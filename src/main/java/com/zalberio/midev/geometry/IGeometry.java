/*
 * Declares the members every geometry kind shares: spatial info and coordinate system, type,
 * bounding envelope, z and measure presence, containment, and area and perimeter under a
 * ComputationType. It also declares copies, either as they are or converted into another CoordSys.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * What every geometry offers.
 */
public interface IGeometry
{
    SpatialInfo getSpatialInfo();

    CoordSys getCoordSys();

    GeometryType getType();

    Envelope getEnvelope();

    int getDimension();

    boolean isEmpty();

    boolean isTransient();

    boolean zSet();

    boolean zAllSet();

    boolean mSet();

    boolean mAllSet();

    boolean contains(DirectPosition dp);

    Area getArea(ComputationType ct);

    Length getPerimeter(ComputationType ct);

    IGeometry getCopy();

    IGeometry getCopy(CoordSys csys);
}
