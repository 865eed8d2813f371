/*
 * Describes a spatial test that grows a search geometry by a distance and relates each feature's
 * geometry attribute to the result in the way its DistanceFilterType names. It is an immutable
 * value object whose equality and hash cover all four fields, and isSpatial reports true.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import java.util.Objects;

/**
 * Relates the geometries of an attribute to a search geometry grown by a distance.
 */
public final class DistanceFilter implements IFilter
{
    private final String m_geometryAttributeName;

    private final IFeatureGeometry m_searchGeometry;

    /**
     * Kept as a Length object, so the unit travels with the number; whether equal lengths in
     * different units compare equal is decided by Length.equals.
     */
    private final Length m_distance;

    /**
     * The type is part of identity: the same geometry and distance with INTERSECTS and with
     * ENVELOPES_INTERSECT make unequal filters.
     */
    private final DistanceFilterType m_distanceFilterType;

    public DistanceFilter(String geometryAttributeName, IFeatureGeometry searchGeometry, Length distance, DistanceFilterType distanceFilterType)
    {
        m_geometryAttributeName = geometryAttributeName;
        m_searchGeometry = searchGeometry;
        m_distance = distance;
        m_distanceFilterType = distanceFilterType;
    }

    /**
     * Always true, as every variant compares geometries.
     */
    @Override
    public boolean isSpatial()
    {
        return true;
    }

    public String getGeometryAttributeName()
    {
        return m_geometryAttributeName;
    }

    public IFeatureGeometry getSearchGeometry()
    {
        return m_searchGeometry;
    }

    public Length getDistance()
    {
        return m_distance;
    }

    public DistanceFilterType getDistanceFilterType()
    {
        return m_distanceFilterType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final DistanceFilter other = (DistanceFilter) obj;
        return Objects.equals(m_geometryAttributeName, other.m_geometryAttributeName) && Objects.equals(m_searchGeometry, other.m_searchGeometry) && Objects.equals(m_distance, other.m_distance) && Objects.equals(m_distanceFilterType, other.m_distanceFilterType);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_geometryAttributeName, m_searchGeometry, m_distance, m_distanceFilterType);
    }

    @Override
    public String toString()
    {
        return "DistanceFilter{" + "geometryAttributeName=" + m_geometryAttributeName + ", " + "searchGeometry=" + m_searchGeometry + ", " + "distance=" + m_distance + ", " + "distanceFilterType=" + m_distanceFilterType + "}";
    }
}
