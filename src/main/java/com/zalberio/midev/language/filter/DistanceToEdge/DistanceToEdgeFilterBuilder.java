package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.PublicAPI;

/**
 * The {@code DistanceToEdgeFilterBuilder} generates a DistanceToEdge filter that allows for setting optional arguments
 * not provided by the constructor.
 */
@PublicAPI
public final class DistanceToEdgeFilterBuilder {
    private final String m_targetGeometryColumnName;
    private final IPoint m_searchGeometry;
    private final String m_outputDistanceColumnName;
    private final LinearUnit m_returnedDistanceUnit;
    private final String m_outputIsWithinColumnName;
    private Length m_maxDistance;
    /**
     * Defaults to one candidate when maxCandidates is never called.
     */
    private int m_maxCandidates = 1;
    private String m_tablePointColumn;

    /**
     * Create a DistanceToEdgeFilter builder.
     *
     * @param targetGeometryColumnName the geometry column to search against
     * @param searchGeometry           the geometry from which the distances between spatial objects are measured
     * @param outputDistanceColumnName the name of the new pseudo attribute that stores the distance values
     * @param returnedDistanceUnit     the unit of measure used to determine whether an edge lies within the particular distanceLimit.
     * @param outputIsWithinColumnName the name of the new pseudo column name that stores true or false
     *                                 values indicating if geometry in that row is within the maxDistance
     */
    public DistanceToEdgeFilterBuilder(String targetGeometryColumnName, IPoint searchGeometry, String outputDistanceColumnName,
                                       LinearUnit returnedDistanceUnit, String outputIsWithinColumnName) {
        // Arguments are stored without checks; null or empty values are only rejected by the
        // filter constructor when build runs.
        m_targetGeometryColumnName = targetGeometryColumnName;
        m_searchGeometry = searchGeometry;
        m_outputDistanceColumnName = outputDistanceColumnName;
        m_returnedDistanceUnit = returnedDistanceUnit;
        m_outputIsWithinColumnName = outputIsWithinColumnName;
    }

    /**
     * Set the maximum distance from the search point to limit results. The default is unset (null).
     *
     * @param maxDistance maximum distance
     * @return this DistanceToEdgeFilterBuilder
     */
    public DistanceToEdgeFilterBuilder maxDistance(Length maxDistance) {
        m_maxDistance = maxDistance;
        return this;
    }

    /**
     * Set the maximum number of results returned by the filter. The default is 1.
     *
     * @param maxCandidates maximum number of results
     * @return this DistanceToEdgeFilterBuilder
     */
    public DistanceToEdgeFilterBuilder maxCandidates(int maxCandidates) {
        m_maxCandidates = maxCandidates;
        return this;
    }

    /**
     * Set the name of the candidate point pseudo-column (the one that actually ended up within the specified maximum distance)
     *
     * @param tablePointColumn the name of the column
     * @return this DistanceToEdgeFilterBuilder
     */
    public DistanceToEdgeFilterBuilder tablePointColumn(String tablePointColumn) {
        m_tablePointColumn = tablePointColumn;
        return this;
    }

    /**
     * Build a DistanceToEdge filter.
     *
     * @return a DistanceToEdge filter
     */
    public DistanceToEdgeFilter build() {
        // Every call creates a new filter from the current builder state, so the builder can be
        // changed and reused between builds.
        return new DistanceToEdgeFilter(m_targetGeometryColumnName, m_searchGeometry, m_maxDistance,
                m_outputDistanceColumnName, m_returnedDistanceUnit, m_outputIsWithinColumnName,
                m_maxCandidates, m_tablePointColumn);
    }
}
