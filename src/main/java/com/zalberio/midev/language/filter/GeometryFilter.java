/*
 * Pairs a geometry attribute name, a GeometryOperator and a search geometry in an immutable value.
 * It only holds them for whatever runs the filter.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import java.util.Objects;

/**
 * Tests a spatial relation between the geometries of an attribute and a search geometry.
 */
public final class GeometryFilter implements IFilter
{
    private final String m_geometryAttributeName;

    private final GeometryOperator m_geometryOperator;

    /**
     * The geometry that the attribute's values are compared with; its own equals decides equality
     * of the filter.
     */
    private final IFeatureGeometry m_searchGeometryArgument;

    public GeometryFilter(String geometryAttributeName, GeometryOperator geometryOperator, IFeatureGeometry searchGeometryArgument)
    {
        m_geometryAttributeName = geometryAttributeName;
        m_geometryOperator = geometryOperator;
        m_searchGeometryArgument = searchGeometryArgument;
    }

    @Override
    public boolean isSpatial()
    {
        // Always true, which makes any LogicalFilter that contains this filter spatial too.
        return true;
    }

    public String getGeometryAttributeName()
    {
        return m_geometryAttributeName;
    }

    public GeometryOperator getGeometryOperator()
    {
        return m_geometryOperator;
    }

    public IFeatureGeometry getSearchGeometryArgument()
    {
        return m_searchGeometryArgument;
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
        final GeometryFilter other = (GeometryFilter) obj;
        // All three fields must match; the operator is an enum, so Objects.equals compares by
        // identity here.
        return Objects.equals(m_geometryAttributeName, other.m_geometryAttributeName) && Objects.equals(m_geometryOperator, other.m_geometryOperator) && Objects.equals(m_searchGeometryArgument, other.m_searchGeometryArgument);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal filters hash alike.
        return Objects.hash(m_geometryAttributeName, m_geometryOperator, m_searchGeometryArgument);
    }

    @Override
    public String toString()
    {
        return "GeometryFilter{" + "geometryAttributeName=" + m_geometryAttributeName + ", " + "geometryOperator=" + m_geometryOperator + ", " + "searchGeometryArgument=" + m_searchGeometryArgument + "}";
    }
}
