/*
 * Holds a spatial relation between two attribute names, one from each side of a join, with no
 * geometry argument of its own. Its fields are final, so the filter is an immutable value.
 */
package com.zalberio.midev.language.filter;

import java.util.Objects;

/**
 * Tests a spatial relation between geometry attributes of the joined tables.
 */
public final class GeometryJoinFilter implements IFilter
{
    /**
     * The left-table attribute. Left and right are not interchangeable for equals, even for a
     * symmetric operator such as INTERSECTS.
     */
    private final String m_leftAttributeName;

    private final GeometryOperator m_geometryOperator;

    private final String m_rightAttributeName;

    public GeometryJoinFilter(String leftAttributeName, GeometryOperator geometryOperator, String rightAttributeName)
    {
        m_leftAttributeName = leftAttributeName;
        m_geometryOperator = geometryOperator;
        m_rightAttributeName = rightAttributeName;
    }

    @Override
    public boolean isSpatial()
    {
        // Always spatial, like GeometryFilter.
        return true;
    }

    public String getLeftAttributeName()
    {
        return m_leftAttributeName;
    }

    public GeometryOperator getGeometryOperator()
    {
        return m_geometryOperator;
    }

    public String getRightAttributeName()
    {
        return m_rightAttributeName;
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
        final GeometryJoinFilter other = (GeometryJoinFilter) obj;
        // Filters whose names are swapped between the two sides are not equal.
        return Objects.equals(m_leftAttributeName, other.m_leftAttributeName) && Objects.equals(m_geometryOperator, other.m_geometryOperator) && Objects.equals(m_rightAttributeName, other.m_rightAttributeName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_leftAttributeName, m_geometryOperator, m_rightAttributeName);
    }

    @Override
    public String toString()
    {
        return "GeometryJoinFilter{" + "leftAttributeName=" + m_leftAttributeName + ", " + "geometryOperator=" + m_geometryOperator + ", " + "rightAttributeName=" + m_rightAttributeName + "}";
    }
}
