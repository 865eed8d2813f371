/*
 * Checks the query language's built-in functions end to end. Each test parses text with
 * MISqlParser and resolves it against a resolver that knows no columns. It then either evaluates
 * the result into a fresh AllType or reads the function signature that was chosen. Since no column
 * can be named, every argument is a literal or a nested call. The aggregate test drives the
 * accumulate-then-evaluate cycle by hand rather than through a query.
 */
package com.zalberio.midev.language.misql.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IAggregatingExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;

import org.junit.jupiter.api.Test;

import java.util.Collections;

class FunctionCatalogueTest
{
    /**
     * Built with no attribute resolvers, so only function names and literals can resolve through
     * it.
     */
    private static final ExpressionResolver RESOLVER = new ExpressionResolver(Collections.emptyList());

    /**
     * Parses, resolves and evaluates in one step; the result holder is new on each call, so a
     * value from an earlier evaluation cannot reach an assertion.
     */
    private static AllType evaluate(String text)
    {
        final AllType result = new AllType();
        RESOLVER.resolve(MISqlParser.parseExpression(text)).evaluate(result);
        return result;
    }

    private static String signatureOf(String text)
    {
        // The cast holds only when the text is a function call; the signature's string form gives
        // the name, the named and typed parameters, and the return type.
        return ((AbstractFunctionExpression) RESOLVER.resolve(MISqlParser.parseExpression(text))).getSignature().toString();
    }

    @Test
    void matchesTheOverloadForTheArguments()
    {
        // Two numeric arguments pick the two-parameter ATAN, and integer literals are accepted for
        // DOUBLE parameters; the mixed-case InStr below still resolves.
        assertEquals("ATAN(y DOUBLE, x DOUBLE) DOUBLE", signatureOf("atan(1, 2)"));
        assertEquals("INSTR(string STRING, search STRING) INTEGER", signatureOf("InStr('abc', 'c')"));
        // The star inside COUNT selects the overload with no parameters.
        assertEquals("COUNT() INTEGER", signatureOf("count(*)"));
        // an optional argument left out takes its default
        assertEquals(3.0, evaluate("ROUND(2.6)").getDouble());
        // With a second argument the value is rounded to a multiple of it: 2.6 lies 0.1 from 2.5
        // but 0.4 from 3.0.
        assertEquals(2.5, evaluate("ROUND(2.6, 0.5)").getDouble());
        // The three-argument form starts searching at position 4, so in 'abcabc' it skips the
        // first 'c' and finds the second at 6, counting from 1.
        assertEquals(6, evaluate("INSTR(4, 'abcabc', 'c')").getInt());
        // An identifier that names no function resolves to null rather than throwing.
        assertNull(MapInfoSqlFunctionResolver.instance().resolve(new IdentifierExpression("Nothing")));
    }

    @Test
    void evaluatesStringDateAndConversionFunctions()
    {
        assertEquals("ab", evaluate("TRIM('  ab ')").getString());
        // The integer 20200131 is read as year, month and day.
        assertEquals("2020-01-31", evaluate("DateToString(NumberToDate(20200131))").getString());
        // That date is a Friday, so 6 means the count starts at 1 on Sunday.
        assertEquals(6, evaluate("WEEKDAY(DATE '2020-01-31')").getInt());
        // Only the leading number is taken and the trailing text is ignored.
        assertEquals(12.5, evaluate("StringToNumber('12.5 km')").getDouble());
        // The pattern groups thousands with a comma and pads to two decimals.
        assertEquals("1,234.50", evaluate("NumberToString(1234.5, '#,##0.00')").getString());
        // An undefined result is reported as a null value.
        assertTrue(evaluate("SQRT(-1)").isNull());
    }

    @Test
    void convertsAndCombinesGeometries()
    {
        // A 4 by 4 square in a projected system, reused as an argument below.
        final String square = "FromWKT('POLYGON((0 0, 4 0, 4 4, 0 4, 0 0))', 'EPSG:3857')";
        // The writer may emit the square as a one-part MULTIPOLYGON, so the replacements fold that
        // form back to POLYGON before comparing.
        assertEquals("POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))", evaluate("ToWKT(" + square + ")").getString()
                .replace("MULTIPOLYGON (((", "POLYGON ((").replace(")))", "))"));
        // The squares overlap for x from 2 to 4 over the full height of 4, so the intersection
        // measured in the plane is 2 × 4 = 8 square metres.
        assertEquals(8.0, evaluate("MI_Area(MI_Intersection(" + square
                + ", FromWKT('POLYGON((2 0, 6 0, 6 4, 2 4, 2 0))', 'EPSG:3857')), 'sq m', 'Cartesian')").getDouble(), 1e-9);
        // The point at 1, 1 lies inside the square.
        assertTrue(evaluate("MI_Contains(" + square + ", MI_Point(1, 1, 'EPSG:3857'))").getBoolean());
        // The point must survive the round trip through the binary form unchanged.
        assertEquals("POINT (2 1)", evaluate("ToWKT(FromWKB(ToWKB(MI_Point(2, 1))))").getString());
        // The same holds through KML and then GeoJSON.
        assertEquals("POINT (2 1)", evaluate("ToWKT(FromGeoJSON(ToGeoJSON(FromKML(ToKML(MI_Point(2, 1))))))").getString());
        // Expected twelve-character hash for a point given as longitude and latitude.
        assertEquals("u4pruydqqvj8", evaluate("MI_GeoHash(MI_Point(10.40744, 57.64911))").getString());
    }

    @Test
    void unitesGeometriesOfAGroup()
    {
        final IExpression union = RESOLVER.resolve(MISqlParser.parseExpression(
                "MI_AggregateUnion(FromWKT('POLYGON((0 0, 1 0, 1 1, 0 1, 0 0))', 'EPSG:3857'))"));
        // The resolved aggregate exposes accumulation apart from evaluate.
        final IAggregatingExpression aggregate = (IAggregatingExpression) union;
        // Accumulators must be reset before the first accumulate call.
        aggregate.initializeAccumulators();
        aggregate.accumulate(new AllType());
        // The same unit square is added twice; the duplicate adds no area to the union.
        aggregate.accumulate(new AllType());
        // a second square beside the first
        union.getChildren().set(0, RESOLVER.resolve(MISqlParser.parseExpression(
                "FromWKT('POLYGON((1 0, 2 0, 2 1, 1 1, 1 0))', 'EPSG:3857')")));
        // After the argument child is swapped for the neighbouring square, this call reads the new
        // child, because each accumulate evaluates the child list afresh.
        aggregate.accumulate(new AllType());
        final AllType result = new AllType();
        // Evaluating yields the union of everything accumulated so far.
        union.evaluate(result);

        // MI_Area is built from its first signature with literal children, because the union
        // geometry cannot be written as query text.
        final IExpression area = ExpressionFactory.createFunctionExpression(Function.MI_AREA.getSignatures()[0]);
        area.getChildren().add(ExpressionFactory.createLiteralValueExpression(result.getFeatureGeometry()));
        area.getChildren().add(ExpressionFactory.createLiteralValueExpression("sq m"));
        area.getChildren().add(ExpressionFactory.createLiteralValueExpression("Cartesian"));
        area.evaluate(result);
        // Two adjacent unit squares, with the duplicate counted once: 1 + 1 = 2.
        assertEquals(2.0, result.getDouble(), 1e-9);
    }
}
