/*
 * Turns the library's filter objects into Oracle Spatial SQL predicates, each returned as an
 * SQLFragment that may carry bound parameters. Each public toSQL overload reads one kind of filter
 * and chooses a spatial operator: SDO_FILTER, SDO_RELATE, SDO_INSIDE, SDO_NN, SDO_WITHIN_DISTANCE
 * and the like. The private helpers nest those operator calls around geometry fragments. Search
 * geometries and envelopes first pass through convertGeometry, which looks up the target column's
 * definition in the table metadata, recasts or reprojects into that column's spatial info, and
 * writes an SDO_GEOMETRY literal or a bound parameter. Time comparisons and between-ranges get
 * custom TO_CHAR SQL; every other attribute filter goes to the superclass.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.core.SQLFragment.Builder;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.geometry.oraso.OraGeometryWriter;
import com.zalberio.midev.geometry.oraso.OraOrdinateInfo;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.DoubleRect;

import java.util.List;

import oracle.spatial.geometry.JGeometry;

import org.apache.commons.lang3.StringUtils;

/**
 * @see com.zalberio.midev.dp.jdbc.FilterToSQL
 */
final class OracleFilterToSQL extends FilterToSQL {

    /**
     * Count of element-info entries or ordinates above which a geometry is passed as a bound
     * parameter instead of being written out as an SDO_GEOMETRY literal in the SQL text.
     */
    private static final int ORACLE_ARG_LIMIT = 999;

    /**
     * Create the FilterToSQL, <code>ISyntaxSupport</code> provides
     * details of default syntax, case requirements etc
     *
     * @param syntaxSupport the given <code>ISyntaxSupport</code>
     */
    OracleFilterToSQL(final ISyntaxSupport syntaxSupport) {
        // Only passes the syntax support up; this class holds no state of its own beyond the
        // constant, so one instance can build any number of fragments.
        super(syntaxSupport);
    }

    @Override
    public String quoteIdentifier(final String identifier) {
        //if its all queries column then let the parameter go as it is
        if(identifier.equals("*")){
            // A lone asterisk is a select-all marker, not a column name, so it must not be quoted.
            return identifier;
        }
        // Nearest-neighbour distance expressions such as SDO_NN_DISTANCE(1), with or without the
        // MDSYS prefix, are matched case-insensitively and kept as written, since quoting them
        // would turn the ancillary operator call into a column name.
        if (identifier.toUpperCase().startsWith("MDSYS.SDO_NN_DISTANCE(")|
                identifier.toUpperCase().startsWith("SDO_NN_DISTANCE(")){
            return identifier;
        }
        // Every other identifier gets the quoting rules of the syntax support.
        return super.quoteIdentifier(identifier);
    }

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata) {
        // An empty search envelope is rejected before any SQL is written, since it has no corners
        // to put into the rectangle literal.
        final Envelope env = filter.getSearchEnvelope();
        if (env.isEmpty()) {
            throw new InvalidGeometryException("Envelope cannot be empty");
        }
        // The attribute name is used twice: quoted as the left operand, and unquoted in
        // convertGeometry to look up the column's spatial info, which decides the target
        // coordinate system and SRID of the envelope.
        final String attributeName = filter.getGeometryAttributeName();
        // Convert the geometry
        return toSDOEnvelopesIntersect(
                SQLFragment.valueOf(quoteIdentifier(attributeName)),
                convertGeometry(env, tableMetadata, attributeName));
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(AttributeFilter filter, ITableMetadata tableMetadata) {
        // Only filters whose argument is a TIME value take this path; the time is written straight
        // into the SQL text as a string literal, not as a bound parameter. Example: column T,
        // operator greater-than and 9:05:03.25 give TO_CHAR of T formatted as HH24:MI:SS.FF,
        // compared with '09:05:03.250000', all in parentheses.
        if (filter.getFilterArgument().getDataType().equals(AttributeType.TIME)) {
            String attributeName = filter.getAttributeName();
            ComparisonOperator op = filter.getFilterOperator();
            IAttributeValue literal = filter.getFilterArgument();

            return new SQLFragment.Builder().append("(" + generateSQLForTimeCondition(attributeName, op, literal.getTime()) + ")").toSQLFragment();
        }
        // Every non-time attribute comparison keeps the generic SQL from the superclass.
        return super.toSQL(filter, tableMetadata);
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(BetweenFilter filter, ITableMetadata tableMetadata) {
        // Both bounds must be TIME values; if only one is, the whole filter falls back to the
        // superclass.
        if (filter.getMinArgument().getDataType().equals(AttributeType.TIME) &&
                filter.getMaxArgument().getDataType().equals(AttributeType.TIME)) {
            String attributeName = filter.getAttributeName();
            IAttributeValue minVal = filter.getMinArgument();
            IAttributeValue maxVal = filter.getMaxArgument();

            // generate sql for min value
            String minSql = generateSQLForTimeCondition(attributeName, ComparisonOperator.GREATER_THAN_EQUAL_TO, minVal.getTime());

            // generate sql for max  value
            String maxSql = generateSQLForTimeCondition(attributeName, ComparisonOperator.LESS_THAN_EQUAL_TO, maxVal.getTime());

            // The between-range becomes two inclusive comparisons joined with AND: the attribute
            // at or after the minimum, and at or before the maximum. Each is in its own
            // parentheses.
            return new SQLFragment.Builder()
                    .append("(" + minSql + ") AND ")
                    .append("(" + maxSql + ")")
                    .toSQLFragment();

        }
        return super.toSQL(filter, tableMetadata);
    }

    /**
     * Builds a string comparison, not a time comparison: the column is rendered with TO_CHAR as
     * HH24:MI:SS.FF and compared with a literal padded the same way. Hour and minute get two
     * digits and seconds get two integer digits and six fraction digits, so the text compares in
     * the same order as the times.
     */
    private String generateSQLForTimeCondition(String attributeName, ComparisonOperator op, MITime time) {
        String hour = convertToTwoDigitFromOneDigit(String.valueOf(time.getHour()));
        String minute = convertToTwoDigitFromOneDigit(String.valueOf(time.getMinute()));
        // Six fraction digits are padded, e.g. seconds 3.25 become 03.250000.
        String seconds = packNumberWithAdditionalZero(String.valueOf(time.getSeconds()), 6);
        String timestamp = "\'HH24:MI:SS.FF\'";

        // The operator text comes from the superclass's toString for comparison operators, and
        // sits between the TO_CHAR call and the quoted literal.
        return "TO_CHAR(" + quoteIdentifier(attributeName) + ", " + timestamp + ")" + toString(op) + "\'" + hour + ":" + minute + ":" + seconds + "\'";
    }

    private String convertToTwoDigitFromOneDigit(String value) {
        // Strings of two or more characters come back unchanged; a single digit gets one leading
        // zero, e.g. 7 becomes 07.
        if (value.length() >= 2) {
            return value;
        }
        return "0" + value;
    }

    private String packNumberWithAdditionalZero(String value, int numberToPack) {
        // Expects text with a decimal point, such as String.valueOf of a fractional number: index
        // 0 holds the integer digits and index 1 the fraction.
        String[] splitter = value.split("\\.");

        // A one-digit integer part gets a leading zero, e.g. 5.5 becomes 05.5. The fraction
        // lengths below are still measured on the split parts of the original string, so the added
        // zero does not change them.
        if (splitter[0].length() < 2) {
            value = "0" + value;
        }

        // A fraction already at or over the target width is returned without being cut, e.g.
        // 7.1234567 with a width of 6 becomes 07.1234567.
        if (splitter[1].length() >= numberToPack) {
            return value;
        }

        // Zeros are added to the right of the fraction until it reaches the width: 05.5 with a
        // width of 6 needs 5 zeros and becomes 05.500000.
        int pack = numberToPack - splitter[1].length();

        for (int i = 0; i < pack; i++) {
            value = value + "0";
        }
        return value;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    public SQLFragment<JDBCBoundParameter> toSQL(final GeometryFilter filter, final ITableMetadata tableMetadata) {
        // Gather basic information about the filter
        final GeometryOperator geometryOperator = filter.getGeometryOperator();
        // The search geometry may be in any coordinate system; convertGeometry recasts it to the
        // column's spatial info before it is written as SQL.
        final IFeatureGeometry searchGeometryArgument = filter.getSearchGeometryArgument();
        final String attributeName = filter.getGeometryAttributeName();
        final SQLFragment<JDBCBoundParameter> attributeFragment = SQLFragment.valueOf(quoteIdentifier(attributeName));
        SQLFragment<JDBCBoundParameter> geometryFragment;
        // The first switch picks what to send to Oracle: the two envelope operators send only the
        // search geometry's bounding rectangle, and every other operator sends the full geometry.
        switch (geometryOperator) {
            case ENVELOPES_INTERSECT:
            case INTERSECTS_ENVELOPE:
                geometryFragment = convertGeometry(searchGeometryArgument.getEnvelope(), tableMetadata, attributeName);
                break;
            default:
                // Convert the search geometry to an Oracle geometry
                geometryFragment = convertGeometry(searchGeometryArgument, tableMetadata, attributeName);
                break;
        }

        // Convert the geometry filter, and return the SQLFragment
        SQLFragment<JDBCBoundParameter> whereClause;
        // The second switch picks the predicate. ENVELOPES_INTERSECT uses SDO_FILTER, a test on
        // bounding boxes only. INTERSECTS_ENVELOPE and INTERSECTS both use SDO_RELATE with
        // anyinteract; they differ only in the rectangle chosen above. Operators not listed here
        // throw UnsupportedOperationException.
        switch (geometryOperator) {
            case ENVELOPES_INTERSECT:
                whereClause = toSDOEnvelopesIntersect(attributeFragment, geometryFragment);
                break;
            case INTERSECTS_ENVELOPE:
            case INTERSECTS:
                whereClause = toSDOIntersects(attributeFragment, geometryFragment);
                break;
            case CONTAINS:
                whereClause = toSDOContains(attributeFragment, geometryFragment);
                break;
            case DISJOINT:
                whereClause = toSDODisjoint(attributeFragment, geometryFragment);
                break;
            case EQUALS:
                whereClause = toSDOEqual(attributeFragment, geometryFragment);
                break;
            case OVERLAPS:
                whereClause = toSDOOverlaps(attributeFragment, geometryFragment);
                break;
            case TOUCHES:
                whereClause = toSDOTouch(attributeFragment, geometryFragment);
                break;
            case WITHIN:
                whereClause = toSDOInside(attributeFragment, geometryFragment);
                break;
            case CROSSES:
                whereClause = createCrossesQuery(attributeFragment, geometryFragment);
                break;
            default:
                throw new UnsupportedOperationException("GeometryFilter: " + geometryOperator);
        }

        return whereClause;
    }

    @SuppressWarnings("PMD.NPathComplexity")
    public SQLFragment<JDBCBoundParameter> toSQL(final LogicalFilter filter, final ITableMetadata tableMetadata) {

        // Create some variables to hold the supplied filter parameters.
        final LogicalOperator op = filter.getLogicalOperator();
        // NOT uses only the first operand and puts the operator text in front of it, with no added
        // parentheses; any further operands are not read.
        final List<IFilter> operands = filter.getOperands();

        final Builder<JDBCBoundParameter> builder = new Builder<JDBCBoundParameter>();

        // handle simple not cases
        if (op == LogicalOperator.NOT) {
            builder.append(toString(op))
                    .append(toSQL(operands.get(0), tableMetadata));
        }
        // and/or filter
        else {
            // AND and OR operands are wrapped in one pair of parentheses and joined by the
            // operator text, e.g. (A AND B AND C). With an empty operand list, only the two
            // parentheses are written.
            builder.append("(");
            int i = 0;
            for (IFilter operand : operands) {
                if (i > 0) {
                    builder.append(toString(op));
                }
                // Nearest filters inside a logical filter are written with sdo_batch_size and a
                // ROWNUM limit, not sdo_num_res. Every other operand goes back through the generic
                // toSQL dispatch.
                if (operand instanceof NearestFilter) {
                    builder.append(toSQL((NearestFilter) operand, tableMetadata, false));
                } else {
                    builder.append(toSQL(operand, tableMetadata));
                }

                i++;
            }
            builder.append(")");
        }
        // return the where
        return builder.toSQLFragment();
    }

    /**
     * Create a NearestFilter SQLFragment
     *
     * @see #toSQL(NearestFilter,ITableMetadata,boolean)
     */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final NearestFilter filter, final ITableMetadata tableMetadata) {
        // A nearest filter on its own uses the sdo_num_res form, as the javadoc below shows.
        return toSQL(filter, tableMetadata, true);
    }

    /**
     * Create a NearestFilter SQLFragment
     *
     * @param useSdoNumRes if <code>false</code> then sdo_batch_size is used,
     *                     if <code>true</code> then sdo_num_res is used.
     *                     <p/>
     *                     result will be something like that:
     *                     <ul>
     *                     <li>SDO_NN(GEOMETRY, MDSYS.SDO_GEOMETRY(...), 'sdo_num_res=100 unit=M', 1) = 'TRUE'</li>
     *                     <li>SDO_NN(GEOMETRY, MDSYS.SDO_GEOMETRY(...), 'sdo_batch_size = 10 unit = M', 1) = 'TRUE' AND ROWNUM &lt;= 100</li>
     *                     </ul>
     */
    public SQLFragment<JDBCBoundParameter> toSQL(final NearestFilter filter, final ITableMetadata tableMetadata, boolean useSdoNumRes) {
        // The search geometry must be non-empty; this check runs first, before any SQL text is
        // added to the builder.
        final IFeatureGeometry geom = filter.getSearchGeometry();

        if (geom.isEmpty()) {
            throw new RuntimeException("Empty search geometry.");
        }
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        final DistanceFilterType filterType = filter.getDistanceFilterType();
        Length maxDistance = filter.getDistance();
        // Without a maximum distance there is no buffer or distance limit to apply, so the
        // predicate depends only on the filter type.
        if (maxDistance == null) {
            switch (filterType) {
                case ENTIRELY_BEYOND:
                case CENTROID_BEYOND:
                    // A beyond-distance test with no distance is written as a predicate that no
                    // row satisfies, so the query returns nothing.
                    result.append(" 1 = 2 ");
                    break;
                case ENTIRELY_WITHIN:
                case CENTROID_WITHIN:
                case ENVELOPES_INTERSECT:
                case INTERSECTS:
                    // The within and intersect types become a plain nearest-neighbour search. The
                    // unit for returned distances defaults to metres, since convertToSDOUnit
                    // cannot take null.
                    LinearUnit returnDistanceUnit = filter.getReturnedDistanceUnit();
                    if (returnDistanceUnit == null) {
                        returnDistanceUnit = LinearUnit.METER;
                    }
                    String sdoUnit = convertToSDOUnit(returnDistanceUnit);

                    String attributeName = filter.getGeometryAttributeName();
                    // Opens SDO_NN with the column and converted search geometry; either helper
                    // below finishes the parameter string and closes the call. Since maxDistance
                    // is null here, no distance= term is written.
                    appendSDO_NN(result, attributeName, geom, tableMetadata);
                    int numOfCandidates = filter.getNumberOfCandidates();
                    if (useSdoNumRes) {
                        appendSDONumRes(result, returnDistanceUnit, sdoUnit, maxDistance, numOfCandidates);
                    } else {
                        appendSDOBatchSize(result, returnDistanceUnit, sdoUnit, maxDistance, numOfCandidates);
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("DistanceFilterType: " + filterType);
            }
        } else {

            final String attributeName = filter.getGeometryAttributeName();

            // Convert the search geometry used for the sdo_nn
            SQLFragment<JDBCBoundParameter> containerGeometry = convertGeometry(geom, tableMetadata, attributeName);

            // The converted search geometry is kept in containerGeometry: it is the SDO_NN
            // argument, and later the base of the buffer or the second operand of the closing
            // predicate.
            appendSDO_NN(result, attributeName, containerGeometry);

            LinearUnit returnDistanceUnit = filter.getReturnedDistanceUnit();
            // Returned distances default to the unit of the maximum distance. The SDO unit string
            // names the unit that the distance= value and SDO_NN_DISTANCE values are expressed in.
            if (returnDistanceUnit == null) {
                returnDistanceUnit = maxDistance.getUnit();
            }
            final String sdoUnit = convertToSDOUnit(returnDistanceUnit);

            // These three types finish the SDO_NN call here and then add a second spatial
            // predicate. INTERSECTS leaves SDO_NN open for the closing switch. The centroid types
            // also start SDO_NN but reach the default case of the closing switch and throw.
            if (filterType == DistanceFilterType.ENTIRELY_WITHIN || filterType == DistanceFilterType.ENVELOPES_INTERSECT ||
                    filterType == DistanceFilterType.ENTIRELY_BEYOND) {
                // For beyond and envelope filters the max distance is left out of the sdo_nn parameters.
                switch (filterType) {
                    case ENTIRELY_BEYOND:
                        // Beyond searches leave distance out of the batch parameters and then
                        // require the labelled nearest distance to be at least the maximum
                        // distance, in the returned unit.
                        appendSDOBatchSize(result, returnDistanceUnit, sdoUnit, null, filter.getNumberOfCandidates());
                        appendBeyondDistance(result, returnDistanceUnit, maxDistance);
                        break;
                    case ENVELOPES_INTERSECT:
                        // Envelope searches also leave out the distance; the buffered rectangle
                        // below does the limiting instead.
                        appendSDOBatchSize(result, returnDistanceUnit, sdoUnit, null, filter.getNumberOfCandidates());
                        break;
                    default:
                        // Only ENTIRELY_WITHIN reaches here, and it passes the maximum distance
                        // into the SDO_NN parameters.
                        appendSDOBatchSize(result, returnDistanceUnit, sdoUnit, maxDistance, filter.getNumberOfCandidates());
                        break;
                }

                // Joins the closed SDO_NN call to the containment, disjoint or envelope predicate
                // added by the closing switch.
                result.append(" AND ");

                // A zero distance skips buffering, so the predicate runs against the unbuffered
                // search geometry.
                if (maxDistance.getValue() > 0) {
                    if (filterType == DistanceFilterType.ENVELOPES_INTERSECT) {
                        final Length distance = filter.getDistance();
                        // For envelopes the buffer is computed in Java: the search geometry's
                        // envelope is widened by the distance and converted as a rectangle, so
                        // Oracle receives a plain rectangle literal.
                        Offset len = new Offset(distance.getValue(), distance.getUnit());
                        Envelope searchEnvelope = GeometryOperations.bufferEnvelope(geom.getEnvelope(), len);
                        containerGeometry = convertGeometry(searchEnvelope, tableMetadata, attributeName);
                    } else {
                        // Other types buffer in SQL with SDO_BUFFER. The unit string comes from
                        // the distance's own unit, not the returned unit, because the buffer value
                        // is written without conversion.
                        containerGeometry = toSDOBuffer(containerGeometry, maxDistance, convertToSDOUnit(maxDistance.getUnit()),
                                geom.getSpatialInfo().getTolerance());
                    }
                }
            }

            final String quotedAttName = quoteIdentifier(attributeName);
            // Add the last bit ---------------
            switch (filterType) {
                // Beyond means disjoint from the buffered geometry, within means inside it, and
                // envelope means its bounding box meets the buffered rectangle.
                case ENTIRELY_BEYOND:
                    result.append(toSDODisjoint(SQLFragment.valueOf(quotedAttName), containerGeometry));
                    break;
                case ENTIRELY_WITHIN:
                    result.append(toSDOInside(SQLFragment.valueOf(quotedAttName), containerGeometry));
                    break;
                case ENVELOPES_INTERSECT:
                    result.append(toSDOEnvelopesIntersect(SQLFragment.valueOf(quotedAttName), containerGeometry));
                    break;
                case INTERSECTS:
                    // INTERSECTS adds only the SDO_NN parameters, with the distance inside them;
                    // there is no second predicate.
                    if (useSdoNumRes) {
                        appendSDONumRes(result, returnDistanceUnit, sdoUnit, maxDistance, filter.getNumberOfCandidates());
                    } else {
                        appendSDOBatchSize(result, returnDistanceUnit, sdoUnit, maxDistance, filter.getNumberOfCandidates());
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("DistanceFilterType: " + filterType);
            }

            // At distance zero, every type except beyond also requires the labelled nearest
            // distance to equal zero, which keeps only geometries that touch or overlap the search
            // geometry.
            if (maxDistance.getValue() == 0 && filterType != DistanceFilterType.ENTIRELY_BEYOND) {
                appendDistanceZero(result);
            }
        }

        return result.toSQLFragment();
    }

    public SQLFragment<JDBCBoundParameter> toSQL(final DistanceFilter filter, final ITableMetadata tableMetadata) {
        // Gather the filter's basic information --------------------
        final DistanceFilterType distanceFilterType = filter.getDistanceFilterType();
        final String attributeName = filter.getGeometryAttributeName();
        final IFeatureGeometry geom = filter.getSearchGeometry();
        // An empty distance geometry is rejected before any conversion or SQL is written.
        if (geom.isEmpty()) {
            throw new InvalidGeometryException("Distance Geometry cannot be empty");
        }
        // The distance value is always written in its own unit; the unit string below is derived
        // from that same unit, so no conversion happens in this method.
        final Length length = filter.getDistance();

        // Convert the unit to Oracle format
        final String sdoUnit = convertToSDOUnit(length.getUnit());

        final String testGeometry = quoteIdentifier(attributeName);

        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        SQLFragment<JDBCBoundParameter> containerGeometry;
        // Add the last bit ---------------
        switch (distanceFilterType) {
            // The three buffer-based types convert the search geometry, enlarge it by the distance
            // with SDO_BUFFER, and test the column against the result: disjoint for beyond, inside
            // for within, and SDO_FILTER against the buffer's MBR for envelopes.
            case ENTIRELY_BEYOND:
                containerGeometry = convertGeometry(geom, tableMetadata, attributeName);
                containerGeometry = toSDOBuffer(containerGeometry, length, sdoUnit, geom.getSpatialInfo().getTolerance());
                result.append(toSDODisjoint(SQLFragment.valueOf(testGeometry), containerGeometry));
                break;
            case ENTIRELY_WITHIN:
                containerGeometry = convertGeometry(geom, tableMetadata, attributeName);
                containerGeometry = toSDOBuffer(containerGeometry, length, sdoUnit, geom.getSpatialInfo().getTolerance());
                result.append(toSDOInside(SQLFragment.valueOf(testGeometry), containerGeometry));
                break;
            case ENVELOPES_INTERSECT:
                containerGeometry = convertGeometry(geom, tableMetadata, attributeName);
                containerGeometry = toSDOBuffer(containerGeometry, length, sdoUnit, geom.getSpatialInfo().getTolerance());
                containerGeometry = toSDOMbr(containerGeometry);
                result.append(toSDOEnvelopesIntersect(SQLFragment.valueOf(testGeometry), containerGeometry));
                break;
            case INTERSECTS:
                // Intersects-within-distance uses SDO_WITHIN_DISTANCE on the unbuffered geometry,
                // with distance and unit in its parameter string, e.g. distance=5.0 unit=KM for a
                // 5 km length. The centroid types reach the default case and throw.
                result.append("MDSYS.SDO_WITHIN_DISTANCE(");
                result.append(testGeometry);
                result.append(", ");
                result.append(convertGeometry(geom, tableMetadata, attributeName));
                result.append(", 'distance=").append(length.getValue()).append(" unit=");
                result.append(sdoUnit).append("')='TRUE'");
                break;
            default:
                throw new UnsupportedOperationException("DistanceFilterType: " + distanceFilterType);
        }
        return result.toSQLFragment();
    }


    /**
     * Both operands are column references from a spatial join, so no geometry is converted or
     * bound. The result is wrapped in parentheses.
     */
    public SQLFragment<JDBCBoundParameter> toSQL(final GeometryJoinFilter filter, final ITableMetadata tableMetadata) {
        final String leftAttributeName = filter.getLeftAttributeName();
        final String rightAttributeName = filter.getRightAttributeName();

        // Add the quoted attribute names.
        String leftFragment = quoteIdentifier(leftAttributeName);
        String rightFragment = quoteIdentifier(rightAttributeName);

        final SQLFragment<JDBCBoundParameter> leftAttributeFragment = SQLFragment.valueOf(leftFragment);
        final SQLFragment<JDBCBoundParameter> rightAttributeFragment = SQLFragment.valueOf(rightFragment);

        final Builder<JDBCBoundParameter> builder = new Builder<JDBCBoundParameter>();
        builder.append('(');
        final GeometryOperator geometryOperator = filter.getGeometryOperator();
        switch (geometryOperator) {
            case ENVELOPES_INTERSECT:
                builder.append(toSDOEnvelopesIntersect(leftAttributeFragment, rightAttributeFragment));

                break;
            // INTERSECTS_ENVELOPE tests the left column against the MBR of the right column's
            // geometry, computed in SQL, and not against the full right geometry.
            case INTERSECTS_ENVELOPE:
                builder.append(toSDOIntersects(leftAttributeFragment, toSDOMbr(rightAttributeFragment)));

                break;
            case INTERSECTS:
                builder.append(toSDOIntersects(leftAttributeFragment, rightAttributeFragment));

                break;
            case CONTAINS:
                builder.append(toSDOContains(leftAttributeFragment, rightAttributeFragment));
                break;
            case DISJOINT:
                builder.append(toSDODisjoint(leftAttributeFragment, rightAttributeFragment));
                break;
            case EQUALS:
                builder.append(toSDOEqual(leftAttributeFragment, rightAttributeFragment));
                break;
            case OVERLAPS:
                builder.append(toSDOOverlaps(leftAttributeFragment, rightAttributeFragment));
                break;
            case TOUCHES:
                builder.append(toSDOTouch(leftAttributeFragment, rightAttributeFragment));
                break;
            case WITHIN:
                builder.append(toSDOInside(leftAttributeFragment, rightAttributeFragment));
                break;
            case CROSSES:
                builder.append(createCrossesQuery(leftAttributeFragment, rightAttributeFragment));
                break;
            default:
                throw new UnsupportedOperationException("Unknown GeometryOperator: " + geometryOperator);
        }
        builder.append(')');
        return builder.toSQLFragment();
    }

    /**
     * Converts the search geometry for the given column and then writes the SDO_NN opening through
     * the overload below.
     */
    private void appendSDO_NN(final Builder<JDBCBoundParameter> result, final String attributeName, final IFeatureGeometry geom,
                              final ITableMetadata tableMetadata) {
        SQLFragment<JDBCBoundParameter> containerGeometry = convertGeometry(geom, tableMetadata, attributeName);
        appendSDO_NN(result, attributeName, containerGeometry);
    }

    /**
     * Writes only "SDO_NN(column, geometry, " and leaves the call open. Callers must follow it
     * with appendSDONumRes or appendSDOBatchSize, which add the quoted parameter string, the label
     * 1 and the closing ='TRUE'. That label 1 is what SDO_NN_DISTANCE(1) refers to elsewhere in
     * this class.
     */
    private void appendSDO_NN(final Builder<JDBCBoundParameter> result, final String attributeName,
                              final SQLFragment<JDBCBoundParameter> containerGeometry) {
        result.append("SDO_NN(");
        result.append(quoteIdentifier(attributeName));
        result.append(", ");
        result.append(containerGeometry);
        result.append(", ");
    }

    /**
     * Writes the lower bound on nearest distance for beyond searches. The maximum distance is
     * converted into the returned unit when the two units differ, so it matches the unit= value in
     * the SDO_NN parameters.
     */
    private void appendBeyondDistance(final Builder result, final LinearUnit returnDistanceUnit, final Length maxDistance) {
        result.append(" AND MDSYS.SDO_NN_DISTANCE(1) >= ");
        if (maxDistance.getUnit() != returnDistanceUnit) {
            result.append(LinearUnit.convert(maxDistance.getValue(), maxDistance.getUnit(), returnDistanceUnit));
        } else {
            result.append(maxDistance.getValue());
        }
    }

    /**
     * Label 1 must match the label that appendSDOBatchSize or appendSDONumRes gives the SDO_NN
     * call.
     */
    private void appendDistanceZero(final Builder result) {
        result.append(" AND MDSYS.SDO_NN_DISTANCE(1) = 0.0 ");
    }

    @SuppressWarnings("MagicNumber")
    private void appendSDOBatchSize(final Builder result, final LinearUnit returnDistanceUnit,
                                    final String sdoUnit, final Length maxDistance, final int numOfCandidates) {
        // The batch size is a tenth of the candidate count, capped at 32766; counts under 10 give
        // zero and use 100 instead. Examples: 250 candidates give 25, 5 give 100, 400000 give
        // 32766.
        int batchSize = numOfCandidates / 10;
        if (batchSize > 32766) {
            batchSize = 32766;
        } else if (batchSize == 0) {
            batchSize = 100;
        }
        // The batch form does not limit the result count in the operator itself; ROWNUM at the end
        // caps the rows at the requested number of candidates.
        result.append("'sdo_batch_size = ").append(batchSize).append(" unit = ");
        result.append(sdoUnit);
        appendDistance(result, returnDistanceUnit, maxDistance);
        result.append("', 1) = 'TRUE' AND ROWNUM <= ").append(numOfCandidates);
    }

    private void appendSDONumRes(final Builder result, final LinearUnit returnDistanceUnit,
                                 final String sdoUnit, final Length maxDistance, final int numOfCandidates) {
        // Asks SDO_NN directly for that many results, e.g. 'sdo_num_res=100 unit=M', 1) = 'TRUE',
        // so no ROWNUM limit is added.
        result.append("'sdo_num_res=").append(numOfCandidates);
        result.append(" unit=").append(sdoUnit);
        appendDistance(result, returnDistanceUnit, maxDistance);
        result.append("', 1) = 'TRUE'");
    }

    /**
     * Writes nothing for a null distance. Otherwise it writes distance= and the value in the
     * returned unit, converting when the units differ, because the unit= before it names the
     * returned unit.
     */
    private void appendDistance(final Builder result, final LinearUnit returnDistanceUnit, final Length maxDistance) {
        if (maxDistance != null) {
            result.append(" distance=");
            if (maxDistance.getUnit() != returnDistanceUnit) {
                result.append(LinearUnit.convert(maxDistance.getValue(), maxDistance.getUnit(), returnDistanceUnit));
            } else {
                result.append(maxDistance.getValue());
            }
        }
    }

    /**
     * Maps library units to the unit names used in Oracle Spatial parameter strings. Metres and
     * every unit without its own case fall to "M". A null unit makes the switch throw
     * NullPointerException, so the nearest-filter paths pick a default unit before calling.
     */
    private String convertToSDOUnit(final LinearUnit unit) {
        final String oracleUnit;
        switch (unit) {
            case CENTIMETER:
                oracleUnit = "CM";
                break;
            case CHAIN:
                oracleUnit = "CHAIN";
                break;
            case FOOT:
                oracleUnit = "FOOT";
                break;
            case INCH:
                oracleUnit = "INCH";
                break;
            case KILOMETER:
                oracleUnit = "KM";
                break;
            case LINK:
                oracleUnit = "LINK";
                break;
            case MILE:
                oracleUnit = "MILE";
                break;
            case MILLIMETER:
                oracleUnit = "MM";
                break;
            case NAUTICAL_MILE:
                oracleUnit = "NAUT_MILE";
                break;
            case ROD:
                oracleUnit = "ROD";
                break;
            case SURVEY_FOOT:
                oracleUnit = "SURVEY_FOOT";
                break;
            case YARD:
                oracleUnit = "YARD";
                break;
            default:
                oracleUnit = "M";
                break;
        }
        return oracleUnit;
    }

    /**
     * Create a Oracle SDO_CONTAINS query
     */
    private SQLFragment<JDBCBoundParameter> toSDOContains(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightArgument) {
        // Produces MDSYS.SDO_CONTAINS(left, right)='TRUE'; the left argument is the column and the
        // right the search or joined geometry.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_CONTAINS(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        result.append(")='TRUE'");
        return result.toSQLFragment();
    }

    /**
     * Create a Oracle SDO_TOUCH query
     */
    private SQLFragment<JDBCBoundParameter> toSDOTouch(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightArgument) {
        // Same shape as the contains helper, but with the SDO_TOUCH operator.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_TOUCH(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        result.append(")='TRUE'");
        return result.toSQLFragment();
    }

    /**
     * Create a Oracle SDO_OVERLAPS query
     */
    private SQLFragment<JDBCBoundParameter> toSDOOverlaps(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightFragment) {
        // Same shape again, with SDO_OVERLAPS.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_OVERLAPS(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightFragment);
        result.append(")='TRUE'");
        return result.toSQLFragment();
    }

    /*
    * Create a Oracle SDO_RELATE query with mask=disjoint.
    */
    private SQLFragment<JDBCBoundParameter> toSDODisjoint(final SQLFragment<JDBCBoundParameter> leftFragment, final SQLFragment<JDBCBoundParameter> rightFragment) {
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_RELATE(");
        result.append(leftFragment);
        result.append(", ");
        result.append(rightFragment);
        // Unlike the TRUE comparisons used by most helpers here, the disjoint relate is accepted
        // when its result is anything other than FALSE.
        result.append(", 'mask=disjoint querytype=window')!='FALSE'");
        return result.toSQLFragment();
    }

    /**
     * Use a SDO_RELATE with mask=overlapbdydisjoint to determine whether two geometries cross
     */
    private SQLFragment<JDBCBoundParameter> createCrossesQuery(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightArgument) {
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_RELATE(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        // The overlapbdydisjoint mask with a not-FALSE test is the SQL used for the crosses
        // operator, both for search geometries and for column joins.
        result.append(", 'mask=overlapbdydisjoint'");
        result.append(") != 'FALSE'");
        return result.toSQLFragment();
    }

    /**
     * Create a Oracle SDO_EQUAL query
     */
    private SQLFragment<JDBCBoundParameter> toSDOEqual(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightArgument) {
        // Produces MDSYS.SDO_EQUAL(left, right)='TRUE'.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_EQUAL(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        result.append(")='TRUE'");
        return result.toSQLFragment();
    }

    /**
     * Converts a search geometry into an SDO geometry fragment matching the target column. The
     * column name is looked up in the table metadata and must name a geometry attribute, or the
     * cast fails.
     */
    private SQLFragment<JDBCBoundParameter> convertGeometry(final IFeatureGeometry geom, final ITableMetadata tableMetadata, String geomColumn) {
        // Get the attribute definition of the geometry fragment
        if (StringUtils.countMatches(geomColumn, ".") == 2) {
            // A name with exactly two dots loses everything up to the first dot before the lookup,
            // e.g. A.B.GEOM is looked up as B.GEOM. Names with zero, one or three dots are used as
            // given.
            geomColumn = geomColumn.substring(geomColumn.indexOf('.') + 1);
        }
        final AttributeDefinitionCollection attDefCollection = tableMetadata.getAttributeDefinitions();
        final IGeometryAttributeDefinition geomAttDefinition = (IGeometryAttributeDefinition) attDefCollection.get(geomColumn);

        // Create the geometry factory required to create the input geometry in the same
        // format as the database geometry.
        final SpatialInfo spatialInfo = geomAttDefinition.getSpatialInfo();
        // The factory is built on the column's spatial info, so the copied search geometry takes
        // on the column's coordinate system before it is written.
        final GeometryFactory geomFactory = new GeometryFactory(spatialInfo);

        // Create a geometry in the correct format.
        IFeatureGeometry searchGeom = geomFactory.newFeatureGeometry(geom);

        // Delegate to the appropriate method for converting geometries to SDO Geometry

        switch (searchGeom.getType()) {
            // Rectangles, rounded rectangles and text are written as their bounding rectangle;
            // arcs become multi-curves and ellipses become multi-polygons; all other types go to
            // the general writer.
            case RECTANGLE:
                return toSDOGeometry(searchGeom.getEnvelope(), geomAttDefinition);
            case LEGACY_ARC:
                return toSDOGeometry((ILegacyArc) searchGeom, geomAttDefinition);
            case ELLIPSE:
                return toSDOGeometry((ILegacyEllipse) searchGeom, geomAttDefinition);
            case ROUNDED_RECTANGLE:
                return toSDOGeometry((ILegacyRoundedRectangle) searchGeom, geomAttDefinition);
            case LEGACY_TEXT:
                return toSDOGeometry((ILegacyText) searchGeom, geomAttDefinition);
            default:
                return toSDOGeometry(searchGeom, geomAttDefinition);
        }
    }

    /**
     * Same column lookup as the geometry overload, but an envelope is reprojected only when its
     * coordinate system is not equivalent to the column's. Otherwise the given envelope is used as
     * it is.
     */
    private SQLFragment<JDBCBoundParameter> convertGeometry(final Envelope envelope, final ITableMetadata tableMetadata,
                                                            String geomColumn) {
        // Get the attribute definition of the geometry fragment
        if (StringUtils.countMatches(geomColumn, ".") == 2) {
            geomColumn = geomColumn.substring(geomColumn.indexOf('.') + 1);
        }
        final AttributeDefinitionCollection attDefCollection = tableMetadata.getAttributeDefinitions();
        final IGeometryAttributeDefinition geomAttDefinition = (IGeometryAttributeDefinition) attDefCollection.get(geomColumn);

        // Reproject the envelope to the coordinate system of the geometry attribute.
        // Reprojection will reduce or expand the boundary depending on the coordinate systems, this should be ok.
        Envelope expressedEnvelope = envelope;
        if (!geomAttDefinition.getSpatialInfo().getCoordSys().equivalent(expressedEnvelope.getSpatialInfo().getCoordSys())) {
            // A reprojected envelope is a new rectangle around the transformed corners, so its
            // size can grow or shrink compared with the original.
            expressedEnvelope = expressedEnvelope.getCopy(geomAttDefinition.getSpatialInfo());
        }

        return toSDOGeometry(expressedEnvelope, geomAttDefinition);
    }

    /**
     * Rejects geometries far outside the coordinate system's bounds, writes the geometry as a
     * JGeometry with XY ordinates, and then emits either a literal or a bound parameter, depending
     * on the array sizes.
     */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final IFeatureGeometry geom, final IGeometryAttributeDefinition geomAttDefinition) {
        // reject the geometry if it lies too far outside the world mbr
        ensureGeometryIsWithinBounds(geom);

        // At this point we know we have some sort of Point, MultiPoint, Line, Multicurve, Polygon or Multipolygon.
        // Writing the geometry is delegated to the ora spatial geometry writer.
        final OraGeometryWriter geometryWriter = new OraGeometryWriter(OraOrdinateInfo.XY, Double.NaN, Double.NaN, Double.NaN);
        final JGeometry jGeometry = geometryWriter.getJGeometry(geom);

        // Check that the number of elements in the element info and the ordinates arrays fall within
        // the range supported by the database.
        final int[] elemInfo = jGeometry.getElemInfo();
        final double[] ordinatesArray = jGeometry.getOrdinatesArray();
        // && binds tighter than ||, so either array alone exceeding the limit is enough. For
        // example, with two ordinates per vertex in XY form, 500 vertices give 1000 ordinates and
        // the geometry is bound through SDOGeometryHandler; 499 vertices give 998 and it is
        // written inline.
        if (elemInfo != null && elemInfo.length > ORACLE_ARG_LIMIT || ordinatesArray != null && ordinatesArray.length > ORACLE_ARG_LIMIT) {
            // Passing as a bound variable.
            final JDBCBoundParameter param = new JDBCBoundParameter(new AllType(geom), new SDOGeometryHandler(geomAttDefinition));
            return SQLFragment.valueOf(param);
        } else {
            // Pass in the geometry directly to the database.
            final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
            result.append("MDSYS.SDO_GEOMETRY(");
            // The literal begins with the SDO geometry type code from the writer and the SRID
            // resolved from the geometry's and the column's spatial info.
            result.append(geometryWriter.calculateGType(jGeometry.getType()));
            result.append(", ");
            result.append(OracleUtilities.getSRID(geom.getSpatialInfo(), geomAttDefinition));
            result.append(", ");
            // Points use the SDO_POINT_TYPE slot with a null Z, and leave the element-info and
            // ordinate arrays NULL. The cast to IPoint relies on JGeometry reporting a point only
            // for point geometries.
            if (jGeometry.isPoint()) {
                result.append("MDSYS.SDO_POINT_TYPE(");
                result.append(((IPoint) geom).getX());
                result.append(", ");
                result.append(((IPoint) geom).getY());
                result.append(", NULL), NULL, NULL");
            } else {
                // Non-point geometries leave the point slot NULL and list every element-info entry
                // and ordinate, separated by commas. Both arrays are read from index 0, so they
                // must be non-null and non-empty here.
                result.append("NULL, MDSYS.SDO_ELEM_INFO_ARRAY(");
                result.append(elemInfo[0]);
                for (int i = 1; i < elemInfo.length; i++) {
                    result.append(',');
                    result.append(elemInfo[i]);
                }
                result.append("), MDSYS.SDO_ORDINATE_ARRAY(");
                result.append(ordinatesArray[0]);
                for (int i = 1; i < ordinatesArray.length; i++) {
                    result.append(',');
                    result.append(ordinatesArray[i]);
                }
                result.append(')');
            }
            result.append(')');

            return result.toSQLFragment();
        }
    }

    /*
    * Create a Oracle Geometry representing the given Envelope
    */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final Envelope envelope, final IGeometryAttributeDefinition geomAttDefinition) {
        // if exceeding the world mbr, clip the envelope and proceed
        Envelope clippedEnvelope = ensureGeometryIsWithinBounds(envelope);

        // Envelopes become an optimised rectangle polygon: type 2003, element info 1,1003,3, and
        // only the lower-left and upper-right corners as ordinates, taken from the clipped
        // envelope.
        final Builder<JDBCBoundParameter> sb = new Builder<JDBCBoundParameter>();

        sb.append("MDSYS.SDO_GEOMETRY(2003, ");
        // The SRID comes from the unclipped envelope's spatial info; clipping keeps the same
        // spatial info, so both give the same value.
        sb.append(OracleUtilities.getSRID(envelope.getSpatialInfo(), geomAttDefinition));
        sb.append(", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3), MDSYS.SDO_ORDINATE_ARRAY(");

        final DirectPosition ll = clippedEnvelope.getLowerLeft();
        sb.append(ll.getX());
        sb.append(',');
        sb.append(ll.getY());
        sb.append(',');

        final DirectPosition ur = clippedEnvelope.getUpperRight();
        sb.append(ur.getX());
        sb.append(',');
        sb.append(ur.getY());

        sb.append("))");
        return sb.toSQLFragment();
    }

    // clips the envelope to the coordinate sys mbr if it lies partly within and throws exception if it lies completely outside
    private Envelope ensureGeometryIsWithinBounds(final Envelope envelope) {
        // Envelopes are clipped rather than rejected. For example, if the world MBR spans x from
        // -180 to 180 and the envelope spans 170 to 200, the result spans 170 to 180 with the same
        // y range.
        SpatialInfo spatialInfo = envelope.getSpatialInfo();
        DoubleRect worldMBR = spatialInfo.getCoordSys().getMBR();
        DoubleRect geometryMBR = new DoubleRect(envelope.getLowerLeft(), envelope.getUpperRight());
        if (worldMBR.contains(geometryMBR, true)) {
            // all is good - no need to clip
            return envelope;
        } else if (!worldMBR.intersects(geometryMBR)) {
            // block 'em.  They are completely outside the world mbr
            throw new CoordinatesOutOfBoundsException();
        } else {
            // they must intersect... so clip 'em
            DoubleRect intersectionRect = worldMBR.intersection(geometryMBR);
            // Rectangles that meet the world MBR only along an edge give an empty intersection and
            // are rejected the same way as rectangles lying fully outside.
            if (intersectionRect.isEmpty()) {
                // block 'em - they only overlap at the boundary
                throw new CoordinatesOutOfBoundsException();
            }
            return new Envelope(intersectionRect, spatialInfo);
        }
    }

    /**
     * Unlike the envelope overload, geometries are never clipped; they are only checked against
     * the coordinate system's MBR, enlarged by its own width and height, and a geometry whose
     * envelope falls outside it throws CoordinatesOutOfBoundsException.
     */
    private void ensureGeometryIsWithinBounds(final IGeometry geometry) {
        // ensure the geom is within the bounds defined by the coordinate system

        // first grab the coordsys mbr and expand by a "generous" amount
        final Envelope envelope = geometry.getEnvelope();
        final DoubleRect bounds = envelope.getSpatialInfo().getCoordSys().getMBR();
        // The enlargement lets geometries that extend somewhat past the nominal world bounds still
        // pass.
        bounds.expand(bounds.width(), bounds.height());

        final DoubleRect envelopeAsRect = new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());
        // if the thing's not in the bound, panic
        if (!bounds.contains(envelopeAsRect)) {
            throw new CoordinatesOutOfBoundsException();
        }
    }

    /*
    * Create a Oracle Geometry representing the given ILegacyText
    */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final ILegacyText geom, final IGeometryAttributeDefinition geomAttDefinition) {
        // Text is represented by its envelope, so the spatial test runs on the text's bounding
        // rectangle.
        return toSDOGeometry(geom.getEnvelope(), geomAttDefinition);
    }

    /*
    * Create a Oracle Geometry representing the given ILegacyRoundedRectangle
    */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final ILegacyRoundedRectangle geom,
                                                          final IGeometryAttributeDefinition geomAttDefinition) {
        // Rounded rectangles are also sent as their bounding rectangle, so the rounded corners are
        // not represented in the query.
        return toSDOGeometry(geom.getEnvelope(), geomAttDefinition);
    }

    /*
    * Create a Oracle Geometry representing the given ILegacyEllipse
    */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final ILegacyEllipse geom, final IGeometryAttributeDefinition geomAttDefinition) {
        // Ellipses are turned into a multi-polygon approximation and then written through the
        // general geometry path, including its size check.
        return toSDOGeometry(geom.asMultiPolygon(), geomAttDefinition);
    }

    /*
    * Create a Oracle Geometry representing the given ILegacyArc
    */
    private SQLFragment<JDBCBoundParameter> toSDOGeometry(final ILegacyArc geom, final IGeometryAttributeDefinition geomAttDefinition) {
        // Arcs are turned into a multi-curve and then written through the general geometry path.
        return toSDOGeometry(geom.asMultiCurve(), geomAttDefinition);
    }

    /*
    * Create an Oracle SDO_INSIDE expression
    */
    private SQLFragment<JDBCBoundParameter> toSDOInside(final SQLFragment<JDBCBoundParameter> leftArgument,
                                                        final SQLFragment<JDBCBoundParameter> rightArgument) {
        // Produces MDSYS.SDO_INSIDE(left, right)='TRUE', which holds when the left geometry lies
        // inside the right.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_INSIDE(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        result.append(")='TRUE'");
        return result.toSQLFragment();
    }

    /**
     * Creates a SDO_BUFFER function call.
     * <p/>
     * <code>
     * SDO_GEOM.SDO_BUFFER(sdoGeom, distance, tolerance, 'unit=' sdoUnit)
     * </code>
     *
     * @param sdoGeom   A geometry, either an Oracle geometry object ID reference or a cached geometry.
     * @param length    distance around input geometry.
     * @param sdoUnit   can be any Oracle supported unit
     * @param tolerance the tolerance of the geometry
     * @return The SDO_BUFFER call to create the buffer geometry
     */
    private SQLFragment<JDBCBoundParameter> toSDOBuffer(final SQLFragment<JDBCBoundParameter> sdoGeom, final Length length, final String sdoUnit, final double tolerance) {
        final Builder<JDBCBoundParameter> sb = new Builder<JDBCBoundParameter>();

        // The distance value is written as given, with no unit conversion, so sdoUnit must name
        // the unit of that same length. Example: 5 kilometres with tolerance 0.05 give
        // SDO_BUFFER(geom, 5.0, 0.05, 'unit=KM').
        sb.append("SDO_GEOM.SDO_BUFFER(");
        sb.append(sdoGeom).append(", ");
        sb.append(length.getValue()).append(", ");
        sb.append(tolerance);
        sb.append(", 'unit=").append(sdoUnit).append("')");

        return sb.toSQLFragment();
    }

    /**
     * Generate a function call to get the envelope geometry
     */
    private SQLFragment<JDBCBoundParameter> toSDOMbr(final SQLFragment<JDBCBoundParameter> geometry) {
        // Wraps any geometry fragment, whether a column, a literal or a buffer, in SDO_MBR, so the
        // caller's test runs against its bounding rectangle.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("SDO_GEOM.SDO_MBR(").append(geometry);
        result.append(")");
        return result.toSQLFragment();
    }

    /**
     * Create a Oracle SDO_RELATE query to check whether a geometry intersects another in any way
     */
    private SQLFragment<JDBCBoundParameter> toSDOIntersects(final SQLFragment<JDBCBoundParameter> leftArgument, final SQLFragment<JDBCBoundParameter> rightArgument) {
        // The anyinteract mask accepts any spatial interaction at all, whether overlap, touching
        // or containment.
        final Builder<JDBCBoundParameter> result = new Builder<JDBCBoundParameter>();
        result.append("MDSYS.SDO_RELATE(");
        result.append(leftArgument);
        result.append(", ");
        result.append(rightArgument);
        result.append(", 'mask=anyinteract querytype=window')='TRUE'");
        return result.toSQLFragment();
    }

    /**
     * Create a Oracle SDO_FILTER query to check whether the envelopes of two geometries interact
     */
    private SQLFragment<JDBCBoundParameter> toSDOEnvelopesIntersect(
            final SQLFragment<JDBCBoundParameter> leftArgument,
            final SQLFragment<JDBCBoundParameter> rightArgument) {
        // SDO_FILTER compares only index bounding boxes, so it can also match geometries whose
        // exact shapes do not touch.
        final Builder<JDBCBoundParameter> builder = new Builder<JDBCBoundParameter>();
        builder.append("MDSYS.SDO_FILTER(");
        builder.append(leftArgument);
        builder.append(", ");
        builder.append(rightArgument);
        builder.append(")='TRUE'");
        return builder.toSQLFragment();
    }
}
