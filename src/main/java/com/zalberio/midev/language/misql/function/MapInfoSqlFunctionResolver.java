/*
 * Resolves identifier expressions to function-call expressions against one fixed, static registry
 * of the built-in SQL functions. The static block fills the registry once, when the class loads.
 * Among signatures that share a name, the order of these add calls decides which one getBestMatch
 * tries first. resolve passes through anything that is not an IdentifierExpression, asks
 * getBestMatch for a signature and builds the function expression from it. It returns null when
 * nothing fits or when the chosen signature is not a MapInfoSQLFunctionSignature. Iteration walks
 * the registered functions read-only, in the same order.
 */
package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.IdentifierExpression;

import java.util.Iterator;

/**
 * <p>
 * This class populates the function list
 * </p>
 */
public final class MapInfoSqlFunctionResolver implements IResolver, Iterable<Function>
{

    /**
     * The 100 only sizes the backing list and index at the start; the block below adds more
     * functions than that, and both grow to fit.
     */
    private static final FunctionCollection<Function> FUNCTION_LIST = new FunctionCollection<Function>(100);

    /**
     * Each add appends the function to the iteration list and indexes all of its signatures by
     * their lower-cased name. A function left out here can neither be resolved by name nor seen
     * through iteration.
     */
    static
    {
        FUNCTION_LIST.add(Function.ABS);
        FUNCTION_LIST.add(Function.SIN);
        FUNCTION_LIST.add(Function.COS);
        FUNCTION_LIST.add(Function.ASIN);
        FUNCTION_LIST.add(Function.ACOS);
        FUNCTION_LIST.add(Function.ATN);
        FUNCTION_LIST.add(Function.ATAN);
        FUNCTION_LIST.add(Function.EXP);
        FUNCTION_LIST.add(Function.LOG);
        FUNCTION_LIST.add(Function.SQRT);
        FUNCTION_LIST.add(Function.TAN);
        FUNCTION_LIST.add(Function.SIGN);
        FUNCTION_LIST.add(Function.CEIL);
        FUNCTION_LIST.add(Function.FLOOR);
        FUNCTION_LIST.add(Function.TRUNC);
        FUNCTION_LIST.add(Function.MOD);
        FUNCTION_LIST.add(Function.ROUND);
        FUNCTION_LIST.add(Function.CURRENT_DATE);
        FUNCTION_LIST.add(Function.CURRENT_TIME);
        FUNCTION_LIST.add(Function.CURRENT_DATETIME);
        FUNCTION_LIST.add(Function.DAY);
        FUNCTION_LIST.add(Function.MONTH);
        FUNCTION_LIST.add(Function.YEAR);
        FUNCTION_LIST.add(Function.WEEKDAY);
        FUNCTION_LIST.add(Function.GET_DATE);
        FUNCTION_LIST.add(Function.GET_TIME);
        FUNCTION_LIST.add(Function.MAKE_DATE_TIME);
        FUNCTION_LIST.add(Function.HOUR);
        FUNCTION_LIST.add(Function.MINUTE);
        FUNCTION_LIST.add(Function.SECOND);
        FUNCTION_LIST.add(Function.CHAR_LENGTH);
        FUNCTION_LIST.add(Function.UPPER);
        FUNCTION_LIST.add(Function.LOWER);
        FUNCTION_LIST.add(Function.LEFT);
        FUNCTION_LIST.add(Function.RIGHT);
        FUNCTION_LIST.add(Function.SUBSTRING);
        FUNCTION_LIST.add(Function.LTRIM);
        FUNCTION_LIST.add(Function.RTRIM);
        FUNCTION_LIST.add(Function.TRIM);
        FUNCTION_LIST.add(Function.SPACE);
        FUNCTION_LIST.add(Function.INSTR);
        FUNCTION_LIST.add(Function.CHAR);
        FUNCTION_LIST.add(Function.ASCII);
        FUNCTION_LIST.add(Function.DATE_TO_STRING);
        FUNCTION_LIST.add(Function.TIME_TO_NUMBER);
        FUNCTION_LIST.add(Function.TIME_TO_STRING);
        FUNCTION_LIST.add(Function.DATETIME_TO_STRING);
        FUNCTION_LIST.add(Function.DATE_TO_NUMBER);
        FUNCTION_LIST.add(Function.NUMBER_TO_STRING);
        FUNCTION_LIST.add(Function.NUMBER_TO_DATE);
        FUNCTION_LIST.add(Function.NUMBER_TO_TIME);
        FUNCTION_LIST.add(Function.STRING_TO_TIME);
        FUNCTION_LIST.add(Function.STRING_TO_DATE);
        FUNCTION_LIST.add(Function.STRING_TO_DATETIME);
        FUNCTION_LIST.add(Function.STRING_TO_NUMBER);
        FUNCTION_LIST.add(Function.MI_AREA);
        FUNCTION_LIST.add(Function.MI_PERIMETER);
        FUNCTION_LIST.add(Function.MI_LENGTH);
        FUNCTION_LIST.add(Function.MI_CENTROID_DISTANCE);
        FUNCTION_LIST.add(Function.MI_GEOMETRY_TYPE);
        FUNCTION_LIST.add(Function.MI_CENTROIDX);
        FUNCTION_LIST.add(Function.MI_CENTROIDY);
        FUNCTION_LIST.add(Function.MI_CENTROID);
        FUNCTION_LIST.add(Function.MI_DISTANCE);
        FUNCTION_LIST.add(Function.MI_DISTANCE_TO_EDGE);
        FUNCTION_LIST.add(Function.MI_ENVELOPE);
        FUNCTION_LIST.add(Function.MI_BUFFER);
        FUNCTION_LIST.add(Function.MI_UNION);
        FUNCTION_LIST.add(Function.MI_INTERSECTION);
        FUNCTION_LIST.add(Function.MI_DIFFERENCE);
        FUNCTION_LIST.add(Function.MI_CONVEXHULL);
        FUNCTION_LIST.add(Function.MI_TRANSFORM);
        FUNCTION_LIST.add(Function.MI_POINT);
        FUNCTION_LIST.add(Function.MI_BOX);
        FUNCTION_LIST.add(Function.MI_LINE);
        FUNCTION_LIST.add(Function.MI_POLYGON);
        FUNCTION_LIST.add(Function.MI_X);
        FUNCTION_LIST.add(Function.MI_Y);
        FUNCTION_LIST.add(Function.MI_MINX);
        FUNCTION_LIST.add(Function.MI_MINY);
        FUNCTION_LIST.add(Function.MI_MAXX);
        FUNCTION_LIST.add(Function.MI_MAXY);
        FUNCTION_LIST.add(Function.MI_WITHIN);
        FUNCTION_LIST.add(Function.MI_CONTAINS);
        FUNCTION_LIST.add(Function.MI_INTERSECTS);
        FUNCTION_LIST.add(Function.MI_CENTROID_WITHIN);
        FUNCTION_LIST.add(Function.MI_CONTAINS_CENTROID);
        FUNCTION_LIST.add(Function.MI_ENVELOPES_INTERSECT);
        FUNCTION_LIST.add(Function.FROM_WKT);
        FUNCTION_LIST.add(Function.TO_WKT);
        FUNCTION_LIST.add(Function.FROM_WKB);
        FUNCTION_LIST.add(Function.TO_WKB);
        FUNCTION_LIST.add(Function.MI_IMAGE_FILE);
        FUNCTION_LIST.add(Function.MI_IMAGE_PIXEL_WIDTH);
        FUNCTION_LIST.add(Function.MI_IMAGE_PIXEL_HEIGHT);
        FUNCTION_LIST.add(Function.MI_GRID_VALUE_AT);
        FUNCTION_LIST.add(Function.MI_GRID_VALUE_AT_PIXEL);
        FUNCTION_LIST.add(Function.MI_GRID_MIN_VALUE);
        FUNCTION_LIST.add(Function.MI_GRID_MAX_VALUE);
        FUNCTION_LIST.add(Function.MI_NUM_POINTS);
        FUNCTION_LIST.add(Function.MI_NUM_GEOMETRIES);
        FUNCTION_LIST.add(Function.MI_POINT_N);
        FUNCTION_LIST.add(Function.MI_GEOMETRY_N);
        FUNCTION_LIST.add(Function.MI_ENGINE_VERSION);
        FUNCTION_LIST.add(Function.MI_SQL_VERSION);
        FUNCTION_LIST.add(Function.MI_LOGIN_USER);
        FUNCTION_LIST.add(Function.MI_USER_ROLE_LIST);
        FUNCTION_LIST.add(Function.FROM_KML);
        FUNCTION_LIST.add(Function.TO_KML);
        FUNCTION_LIST.add(Function.FROM_GEOJSON);
        FUNCTION_LIST.add(Function.TO_GEOJSON);

        // COUNT is also what getBestMatch falls back to for a call named count that none of its
        // passes matched, so its first signature must stay usable without checking the argument
        // types.
        FUNCTION_LIST.add(Function.COUNT);
        FUNCTION_LIST.add(Function.SUM);
        FUNCTION_LIST.add(Function.MIN);
        FUNCTION_LIST.add(Function.MAX);
        FUNCTION_LIST.add(Function.AVG);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_BUFFER);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_CONVEX_HULL);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_ENVELOPE);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_INTERSECTION);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_INDIVIDUAL);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_UNION);
        FUNCTION_LIST.add(Function.STDDEV);
        FUNCTION_LIST.add(Function.WTAVG);
        FUNCTION_LIST.add(Function.PROPORTION_SUM);
        FUNCTION_LIST.add(Function.PROPORTION_AVG);
        FUNCTION_LIST.add(Function.PROPORTION_WTAVG);
        FUNCTION_LIST.add(Function.MEDIAN);
        FUNCTION_LIST.add(Function.MODE);
        FUNCTION_LIST.add(Function.MAJORITY);
        FUNCTION_LIST.add(Function.SAME);
        FUNCTION_LIST.add(Function.STRINGBYTELENGTH);
        FUNCTION_LIST.add(Function.MI_GEOHASH);
        FUNCTION_LIST.add(Function.MI_AGGREGATE_CENTROID);
    }

    // resolver is stateless so simply share this instance
    private static MapInfoSqlFunctionResolver INSTANCE;

    /**
     * Creates the single instance on the first call and hands back that same object on every later
     * call.
     */
    public static MapInfoSqlFunctionResolver instance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new MapInfoSqlFunctionResolver();
        }
        return INSTANCE;
    }

    /**
     * Private, so instance() is the only way to obtain a resolver.
     */
    private MapInfoSqlFunctionResolver()
    {
    }

    @Override
    public Iterator<Function> iterator()
    {
        // Delegates to the registry's read-only iterator: callers see the functions in
        // registration order and cannot remove them.
        return FUNCTION_LIST.iterator();
    }

    @Override
    public IExpression resolve(final IExpression identifier)
    {
        // Only identifier expressions can name functions; every other kind of expression is
        // returned unchanged, so the caller can apply this resolver to any node.
        if (identifier instanceof IdentifierExpression)
        {
            return resolve((IdentifierExpression) identifier);
        }
        return identifier;
    }

    private IExpression resolve(final IdentifierExpression identifier)
    {
        // Matching runs against the shared static registry, so every resolver sees the same
        // functions, and overloads that fit equally well are chosen by the registration order
        // above.
        final FunctionSignature functionSignature = FunctionOperations.getBestMatch(FUNCTION_LIST, identifier);

        // instanceof is also false for null, so an identifier that matched no signature yields
        // null here instead of throwing.
        if (functionSignature instanceof MapInfoSQLFunctionSignature)
        {
            return ((MapInfoSQLFunctionSignature) functionSignature).createFunctionExpression();
        }

        return null;
    }

    /**
     * Builds a call expression from a signature chosen elsewhere, by the same rule as the private
     * resolve: only a MapInfoSQLFunctionSignature produces an expression, and anything else,
     * including null, yields null.
     */
    public static IExpression createFunctionExpression(final FunctionSignature functionSignature)
    {

        if (functionSignature instanceof MapInfoSQLFunctionSignature)
        {
            return ((MapInfoSQLFunctionSignature) functionSignature).createFunctionExpression();
        }

        return null;
    }
}
