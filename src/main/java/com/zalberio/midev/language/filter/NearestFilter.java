/*
 * Holds every setting of a nearest-feature search: the geometry attribute, the search geometry, an
 * optional largest distance with its DistanceFilterType, the number of candidates, and the names
 * and unit of extra returned columns. The constructor is package-private and takes all nine
 * values, so instances come from NearestFilterBuilder. A builder starts either from an attribute
 * and a geometry or from an existing filter, to derive a changed copy. All fields are final, and
 * equals and hashCode use all nine.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.Objects;

/**
 * Selects the features nearest to a search geometry, at most a number of candidates and
 * optionally within a distance. The distance of each feature can be returned in an added
 * column. Built with {@link #newBuilder(String, IFeatureGeometry)}.
 */
public final class NearestFilter implements IFilter
{
    private final String m_geometryAttributeName;

    private final IFeatureGeometry m_searchGeometry;

    private final Length m_distance;

    /**
     * Says how the distance is applied; equals compares it by identity.
     */
    private final DistanceFilterType m_distanceFilterType;

    /**
     * A primitive int, so it always has a value, unlike the nullable distance.
     */
    private final int m_numberOfCandidates;

    private final String m_distanceColumnName;

    /**
     * The unit of the values written to the distance column.
     */
    private final LinearUnit m_returnedDistanceUnit;

    private final String m_tablePointColumnName;

    private final String m_geometryPointColumnName;

    /**
     * Package-private, so code outside this package goes through newBuilder; the arguments are
     * stored without checks.
     */
    NearestFilter(String geometryAttributeName, IFeatureGeometry searchGeometry, Length distance,
            DistanceFilterType distanceFilterType, int numberOfCandidates, String distanceColumnName,
            LinearUnit returnedDistanceUnit, String tablePointColumnName, String geometryPointColumnName)
    {
        m_geometryAttributeName = geometryAttributeName;
        m_searchGeometry = searchGeometry;
        m_distance = distance;
        m_distanceFilterType = distanceFilterType;
        m_numberOfCandidates = numberOfCandidates;
        m_distanceColumnName = distanceColumnName;
        m_returnedDistanceUnit = returnedDistanceUnit;
        m_tablePointColumnName = tablePointColumnName;
        m_geometryPointColumnName = geometryPointColumnName;
    }

    public static NearestFilterBuilder newBuilder(String geometryAttributeName, IFeatureGeometry searchGeometry)
    {
        // Only the attribute and the search geometry are needed up front; the other settings are
        // set on the builder.
        return new NearestFilterBuilder(geometryAttributeName, searchGeometry);
    }

    /**
     * @return a builder holding every setting of the given filter.
     */
    public static NearestFilterBuilder newBuilder(NearestFilter filter)
    {
        // Use this to vary one setting of an existing filter, since the filter itself cannot
        // change.
        return new NearestFilterBuilder(filter);
    }

    @Override
    public boolean isSpatial()
    {
        // Always spatial.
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

    /**
     * @return the largest distance of a returned feature, or null for no limit.
     */
    public Length getDistance()
    {
        return m_distance;
    }

    public DistanceFilterType getDistanceFilterType()
    {
        return m_distanceFilterType;
    }

    public int getNumberOfCandidates()
    {
        return m_numberOfCandidates;
    }

    /**
     * @return the name of the added distance column, or null when no distance is returned.
     */
    public String getDistanceColumnName()
    {
        return m_distanceColumnName;
    }

    public LinearUnit getReturnedDistanceUnit()
    {
        return m_returnedDistanceUnit;
    }

    public String getTablePointColumnName()
    {
        return m_tablePointColumnName;
    }

    public String getGeometryPointColumnName()
    {
        return m_geometryPointColumnName;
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
        final NearestFilter other = (NearestFilter) obj;
        // The candidate count is compared as an int and the filter type by identity. The other
        // seven fields go through Objects.equals, which accepts null.
        return Objects.equals(m_geometryAttributeName, other.m_geometryAttributeName)
                && Objects.equals(m_searchGeometry, other.m_searchGeometry) && Objects.equals(m_distance, other.m_distance)
                && m_distanceFilterType == other.m_distanceFilterType && m_numberOfCandidates == other.m_numberOfCandidates
                && Objects.equals(m_distanceColumnName, other.m_distanceColumnName)
                && Objects.equals(m_returnedDistanceUnit, other.m_returnedDistanceUnit)
                && Objects.equals(m_tablePointColumnName, other.m_tablePointColumnName)
                && Objects.equals(m_geometryPointColumnName, other.m_geometryPointColumnName);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same nine fields that equals compares.
        return Objects.hash(m_geometryAttributeName, m_searchGeometry, m_distance, m_distanceFilterType,
                m_numberOfCandidates, m_distanceColumnName, m_returnedDistanceUnit, m_tablePointColumnName,
                m_geometryPointColumnName);
    }
}
