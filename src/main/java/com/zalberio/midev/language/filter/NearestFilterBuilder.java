/*
 * Collects the settings of a nearest search step by step and hands them all to the NearestFilter
 * constructor in build. The geometry attribute and the search geometry are fixed at construction,
 * while every other setting has a chainable setter that returns this builder and overwrites any
 * earlier value. Builders are made only from within the package, either fresh or seeded from an
 * existing filter, so a filter can be copied with a few settings changed.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Builds a {@link NearestFilter}. By default one candidate is returned, with no distance limit
 * (the distance type INTERSECTS) and no distance column.
 */
public final class NearestFilterBuilder
{
    private final String m_geometryAttributeName;

    private final IFeatureGeometry m_searchGeometry;

    /**
     * Null until maxDistance is called or a filter is copied, and handed to the filter as it is.
     */
    private Length m_distance;

    private DistanceFilterType m_distanceFilterType = DistanceFilterType.INTERSECTS;

    private int m_numberOfCandidates = 1;

    private String m_distanceColumnName;

    private LinearUnit m_returnedDistanceUnit;

    private String m_tablePointColumnName;

    private String m_geometryPointColumnName;

    NearestFilterBuilder(String geometryAttributeName, IFeatureGeometry searchGeometry)
    {
        m_geometryAttributeName = geometryAttributeName;
        m_searchGeometry = searchGeometry;
    }

    /**
     * Copies all nine settings of the filter, so calling build on an untouched builder yields a
     * filter with the same values.
     */
    NearestFilterBuilder(NearestFilter filter)
    {
        this(filter.getGeometryAttributeName(), filter.getSearchGeometry());
        m_distance = filter.getDistance();
        m_distanceFilterType = filter.getDistanceFilterType();
        m_numberOfCandidates = filter.getNumberOfCandidates();
        m_distanceColumnName = filter.getDistanceColumnName();
        m_returnedDistanceUnit = filter.getReturnedDistanceUnit();
        m_tablePointColumnName = filter.getTablePointColumnName();
        m_geometryPointColumnName = filter.getGeometryPointColumnName();
    }

    /**
     * The limit and its type are set together, so a later call replaces both.
     */
    public NearestFilterBuilder maxDistance(Length distance, DistanceFilterType distanceFilterType)
    {
        m_distance = distance;
        m_distanceFilterType = distanceFilterType;
        return this;
    }

    /**
     * Stored without any check, and build passes it on unchanged.
     */
    public NearestFilterBuilder maxCandidates(int numberOfCandidates)
    {
        m_numberOfCandidates = numberOfCandidates;
        return this;
    }

    public NearestFilterBuilder distanceColumn(String distanceColumnName)
    {
        m_distanceColumnName = distanceColumnName;
        return this;
    }

    public NearestFilterBuilder distanceUnit(LinearUnit returnedDistanceUnit)
    {
        m_returnedDistanceUnit = returnedDistanceUnit;
        return this;
    }

    public NearestFilterBuilder tablePointColumn(String tablePointColumnName)
    {
        m_tablePointColumnName = tablePointColumnName;
        return this;
    }

    public NearestFilterBuilder geometryPointColumn(String geometryPointColumnName)
    {
        m_geometryPointColumnName = geometryPointColumnName;
        return this;
    }

    /**
     * Reads the fields at the time of the call and makes a new filter each time, so the builder
     * can be changed further and built again.
     */
    public NearestFilter build()
    {
        return new NearestFilter(m_geometryAttributeName, m_searchGeometry, m_distance, m_distanceFilterType,
                m_numberOfCandidates, m_distanceColumnName, m_returnedDistanceUnit, m_tablePointColumnName,
                m_geometryPointColumnName);
    }
}
