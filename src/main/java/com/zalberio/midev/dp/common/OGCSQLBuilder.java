package com.zalberio.midev.dp.common;

import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * An utility class which supports building OGC spatial predicates SQL. All method calls
 * return an SQL fragment representing the OGC spatial predicate.
 */
public class OGCSQLBuilder
{
    /**
     * Function names used as the first argument to build; each stX method below passes exactly one
     * of these.
     */
    public static final String ST_WITHIN = "ST_Within";
    public static final String ST_INTERSECTS = "ST_Intersects";
    public static final String ST_EQUALS = "ST_Equals";
    public static final String ST_CONTAINS = "ST_Contains";
    public static final String ST_COVERS = "ST_Covers";
    public static final String ST_COVEREDBY = "ST_CoveredBy";
    public static final String ST_TOUCHES = "ST_Touches";
    public static final String ST_CROSSES = "ST_Crosses";
    public static final String ST_OVERLAPS = "ST_Overlaps";
    public static final String ST_DISJOINT = "ST_Disjoint";
    public static final String ST_DWITHIN = "ST_DWithin";
    public static final String ST_DISTANCE = "ST_Distance";

    protected final String m_quotedAttributeName;
    protected final IGeometryAttributeDefinition m_geomDef;

    /**
     * Creates the utility instance.
     * 
     * @param geomAttributeName
     *            the full name of the geometry column
     * @param geometryAttributeDefinition
     *            the IGeometryAttributeDefinition of the indexed geometry column
     */
    public OGCSQLBuilder(String geomAttributeName, IGeometryAttributeDefinition geometryAttributeDefinition)
    {
        // The name is stored as given, without quoting or validation, so callers must pass an
        // already quoted column name despite the field's name.
        m_quotedAttributeName = geomAttributeName;
        m_geomDef = geometryAttributeDefinition;
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Within
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stWithin(GeomArg arg)
    {
        // All stX methods only select the function name; the SQL shape comes entirely from build,
        // so a subclass that overrides build changes every predicate at once.
        return build(ST_WITHIN, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Intersects
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stIntersects(GeomArg arg)
    {
        return build(ST_INTERSECTS, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Equals
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stEquals(GeomArg arg)
    {
        return build(ST_EQUALS, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Contains
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stContains(GeomArg arg)
    {
        return build(ST_CONTAINS, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Covers
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stCovers(GeomArg arg)
    {
        return build(ST_COVERS, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_CoveredBy
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stCoveredBy(GeomArg arg)
    {
        return build(ST_COVEREDBY, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Touches
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stTouches(GeomArg arg)
    {
        return build(ST_TOUCHES, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Crosses
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stCrosses(GeomArg arg)
    {
        return build(ST_CROSSES, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Overlaps
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stOverlaps(GeomArg arg)
    {
        return build(ST_OVERLAPS, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Disjoint
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stDisjoint(GeomArg arg)
    {
        return build(ST_DISJOINT, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_DWithin
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stDWithin(GeomArg arg)
    {
        return build(ST_DWITHIN, arg);
    }

    /**
     * Builds an OGC spatial predicate SQL for ST_Distance
     * 
     * @see #build(String, GeomArg)
     */
    public SQLFragment<JDBCBoundParameter> stDistance(GeomArg arg)
    {
        return build(ST_DISTANCE, arg);
    }

    /**
     * Builds the SQL for the given method name, using the given geometry for testing the
     * constraint.
     * 
     * @param functionName
     *            the function name for the OGC spatial relationship
     * @param geomArg
     *            the geometry to test against
     * @return a {@link SQLFragment}
     */
    protected SQLFragment<JDBCBoundParameter> build(final String functionName, final GeomArg geomArg)
    {
        // The base class builds nothing: every stX call throws unless a subclass overrides this
        // method.
        throw new UnsupportedOperationException();
    }

    /**
     * Converts the given IFeatureGeometry to its JDBC specific representation
     * 
     * @param fg
     *            the geometry to convert
     * @return the encoded object
     */
    protected GeomArg encodeGeometry(IFeatureGeometry fg)
    {
        // Also throws in the base class; a subclass must override it before any GeomArg can be
        // produced from a geometry.
        throw new UnsupportedOperationException();
    }

    /**
     * Holds the JDBC representation for an IFeatureGeometry and can be passed as
     * parameter into the build methods.
     */
    public final static class GeomArg
    {
        /**
         * The fragment is kept by reference and returned as is, so changes made to it by the
         * caller are visible through getSQL.
         */
        final SQLFragment<JDBCBoundParameter> m_geomArg;

        public GeomArg(SQLFragment<JDBCBoundParameter> geomArg)
        {
            m_geomArg = geomArg;
        }

        public SQLFragment<JDBCBoundParameter> getSQL()
        {
            return m_geomArg;
        }
    }
}
