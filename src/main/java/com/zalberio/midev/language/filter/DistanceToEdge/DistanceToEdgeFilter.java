package com.zalberio.midev.language.filter.DistanceToEdge;

import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * The {@code DistanceToEdge} filter allows you to search graph database edges
 * for vertexes based on their physical distance to an inputted point geometry.
 * <br><br>
 * For example, if you issue a DistanceToEdge filter on an edge geometry column
 * for an input point geometry argument, the database figures out which edges
 * are within a maximum distance and returns a column and a spatial distance
 * column.
 */
@PublicAPI
public final class DistanceToEdgeFilter implements IFilter {
    private final String m_targetGeometryColumnName;
    private final IPoint m_searchGeometry;
    private final String m_outputDistanceColumnName;
    private final LinearUnit m_returnedDistanceUnit;
    private final String m_outputIsWithinColumnName;
    private final Length m_maxDistance;
    private final int m_maxCandidates;
    private final String m_tablePointColumn;

    /**
     * Create a DistanceToEdge filter.
     *
     * @param targetGeometryColumnName the geometry column to search against
     * @param searchGeometry           the geometry from which the distances between spatial objects are measured
     * @param maxDistance              the maximum distance we search out to from searchGeometry.
     * @param outputDistanceColumnName the name of the new pseudo attribute that stores the distance values
     * @param returnedDistanceUnit     the unit of measure used to determine whether an edge lies within the particular distanceLimit.
     * @param outputIsWithinColumnName the name of the new pseudo column name that stores true or false
     *                                 values indicating if geometry in that row is within the maxDistance
     * @param maxCandidates            the maximum number of rows we return as having an outputIsWithinColumn value of true.
     * @param tablePointColumn         the name of the pseudo column storing the point representing that location in the opposite
     *                                 geometry column.
     */
    @PrivateAPI
    DistanceToEdgeFilter(String targetGeometryColumnName, IPoint searchGeometry, Length maxDistance,
                         String outputDistanceColumnName, LinearUnit returnedDistanceUnit, String outputIsWithinColumnName,
                         int maxCandidates, String tablePointColumn) {
        // The target column only has to be non-null, while both output column names must also be
        // non-empty. The max distance and table point column are not checked and may be null.
        ArgumentValidator.assertNotNullReference("geometryAttributeName", targetGeometryColumnName);
        ArgumentValidator.assertNotNullReference("searchGeometry", searchGeometry);
        ArgumentValidator.assertNotEmptyString("outputDistanceColumnName", outputDistanceColumnName);
        ArgumentValidator.assertNotEmptyString("outputIsWithinColumnName", outputIsWithinColumnName);
        ArgumentValidator.assertNotNullReference("returnedDistanceUnit", returnedDistanceUnit);

        m_targetGeometryColumnName = targetGeometryColumnName;
        m_searchGeometry = searchGeometry;
        m_maxDistance = maxDistance;
        m_outputDistanceColumnName = outputDistanceColumnName;
        m_returnedDistanceUnit = returnedDistanceUnit;
        m_outputIsWithinColumnName = outputIsWithinColumnName;
        // maxCandidates is stored as given; no range check is made here, so zero or negative
        // values pass through.
        m_maxCandidates = maxCandidates;
        m_tablePointColumn = tablePointColumn;
    }

    @Override
    public boolean isSpatial() {
        // Always reports itself as spatial, whatever arguments it was built with.
        return true;
    }

    /**
     * Get the name of the column used to spatially search against.
     *
     */
    public String getTargetGeometryColumnName() {
        return m_targetGeometryColumnName;
    }

    /**
     * Get the reference geometry.
     *
     */
    public IPoint getSearchGeometry() {
        return m_searchGeometry;
    }

    /**
     * Get the maximum distance from the reference geometry.
     *
     */
    public Length getMaxDistance() {
        return m_maxDistance;
    }

    /**
     * Get the name of the new pseudo attribute that stores the distance values.
     *
     */
    public String getOutputDistanceColumnName() {
        return m_outputDistanceColumnName;
    }

    /**
     * Get the distance result's unit.
     *
     */
    public LinearUnit getReturnedDistanceUnit() {
        return m_returnedDistanceUnit;
    }

    /**
     * Get the is within condition column name.
     *
     */
    public String getOutputIsWithinColumnName() {
        return m_outputIsWithinColumnName;
    }

    /**
     * Get the maximum number of results.
     *
     */
    public int getMaxCandidates() {
        return m_maxCandidates;
    }

    /**
     * Get the pseudo-column storing the candidate point (the one that actually ended up within the specified maximum distance)
     *
     */
    public String getTablePointColumnName() {
        return m_tablePointColumn;
    }

    /**
     * Create a DistanceToEdge filter builder, which is the same as the DistanceToEdge filter, except that you can choose
     * to specify optional arguments.
     *
     * @param targetGeometryColumnName the input column to be searched
     * @param searchGeometry           the geometry from which the spatial distance calculations to rows are calculated
     * @param outputDistanceColumnName the name of the computed distance column
     * @param returnedDistanceUnit     the unit of measure used when calculating distance values
     * @param outputIsWithinColumnName the name of the calculated column indicating if the row is within a provided maximum distance
     * @return the created DistanceToEdge filter builder
     */
    public static DistanceToEdgeFilterBuilder newBuilder(String targetGeometryColumnName, IPoint searchGeometry, String outputDistanceColumnName,
                                                         LinearUnit returnedDistanceUnit, String outputIsWithinColumnName) {
        // No arguments are checked at this point; validation only happens when build creates the
        // filter.
        return new DistanceToEdgeFilterBuilder(targetGeometryColumnName, searchGeometry, outputDistanceColumnName, returnedDistanceUnit, outputIsWithinColumnName);
    }
}
