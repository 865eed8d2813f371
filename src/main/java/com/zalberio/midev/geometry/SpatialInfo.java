package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.io.Serializable;
import java.util.Objects;

/**
 * The coordinate system of a geometry, with the unit of its z values and its tolerance.
 */
public final class SpatialInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final CoordSys m_coordSys;

    private final LinearUnit m_zUnit;

    private final Length m_toleranceLength;

    public SpatialInfo(CoordSys coordSys)
    {
        // With no z unit and no tolerance, getTolerance() reports 0.
        this(coordSys, null, null);
    }

    public SpatialInfo(CoordSys coordSys, LinearUnit zUnit, Length toleranceLength)
    {
        m_coordSys = coordSys;
        m_zUnit = zUnit;
        m_toleranceLength = toleranceLength;
    }

    public static SpatialInfo create(CoordSys coordSys)
    {
        return new SpatialInfo(coordSys);
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    /**
     * The unit of z values, or null when not given.
     */
    public LinearUnit getZUnit()
    {
        return m_zUnit;
    }

    /**
     * The tolerance, or null when not given.
     */
    public Length getToleranceLength()
    {
        return m_toleranceLength;
    }

    /**
     * The tolerance value in its own unit; 0 when no tolerance is given.
     */
    public double getTolerance()
    {
        return m_toleranceLength == null ? 0.0 : m_toleranceLength.getValue();
    }

    /**
     * Compares all three fields, each null-safe, so two infos that both lack a z unit or tolerance
     * are equal.
     */
    public boolean equals(SpatialInfo other)
    {
        return other != null && Objects.equals(m_coordSys, other.m_coordSys) && Objects.equals(m_zUnit, other.m_zUnit)
                && Objects.equals(m_toleranceLength, other.m_toleranceLength);
    }

    @Override
    public boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) is false without calling the overload.
        return obj instanceof SpatialInfo && equals((SpatialInfo) obj);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields equals compares, so equal infos hash alike.
        return Objects.hash(m_coordSys, m_zUnit, m_toleranceLength);
    }
}
