/*
 * Parses MISQL text with MISqlParser, resolves it through ExpressionResolver and evaluates it
 * against features. The tests cover arithmetic, string and date functions, area of geometry, key
 * lookup, predicates, three-valued null logic, aggregates, copying and comparing expression trees,
 * and rejection of unknown names. Resolution runs over a fixed column set of name, pop, born and
 * geom, plus an implicit integer key id. city builds each feature with a square geometry in
 * EPSG:3857. evaluate resolves the text, binds the feature, and writes the result into a fresh
 * AllType.
 */
package com.zalberio.midev.language.misql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.type.MIDate;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.io.WKTReader;

import java.util.Arrays;

class ExpressionEvaluationTest
{
    /**
     * A metre-based projection, so Cartesian areas in square metres equal side squared.
     */
    private static final SpatialInfo MERCATOR = new SpatialInfo(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("EPSG:3857"));

    /**
     * City sets columns by index, so this order of name, pop, born, geom must stay in step with
     * it.
     */
    private static final AttributeDefinitionCollection COLUMNS = new AttributeDefinitionCollection(Arrays.asList(
            AttributeDefinitionFactory.createStringAttributeDefinition("name", 20),
            AttributeDefinitionFactory.createIntegerAttributeDefinition("pop"),
            AttributeDefinitionFactory.createDateAttributeDefinition("born"),
            AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("geom", MERCATOR)));

    /**
     * An implicit integer key named id, so expressions can refer to id though it is not among the
     * columns.
     */
    private static final PrimaryKeyMetadata KEY = PrimaryKeyMetadata.create(KeyType.IMPLICIT,
            AttributeDefinitionFactory.createIntegerAttributeDefinition("id"));

    /**
     * Between them these three resolvers accept the columns, the Obj name used in MI_Area, and id
     * or ID for the key.
     */
    private static final ExpressionResolver RESOLVER = new ExpressionResolver(Arrays.asList(
            new FeatureAttributeResolver(COLUMNS), new PseudocolumnResolver(COLUMNS, KEY), new PrimaryKeyColumnResolver(KEY)));

    /**
     * A closed square from the origin with the given side, so its area is side squared.
     */
    private static IFeatureGeometry square(double side) throws Exception
    {
        return JTSGeometryConverter.fromJTS(
                new WKTReader().read("POLYGON((0 0, " + side + " 0, " + side + " " + side + ", 0 " + side + ", 0 0))"),
                MERCATOR);
    }

    /**
     * A null pop leaves the integer column unset, so expressions read it as null; born may be null
     * too.
     */
    private static IFeature city(int id, String name, Integer pop, MIDate born, double side) throws Exception
    {
        final Feature feature = new Feature(new FeatureMetadata(COLUMNS, KEY), IntegerKey.valueOf(id));
        feature.setString(0, name);
        if (pop != null)
        {
            feature.setInt(1, pop);
        }
        feature.setDate(2, born);
        feature.setFeatureGeometry(3, square(side));
        return feature;
    }

    private static AllType evaluate(String text, IFeature feature)
    {
        // Resolution fixes value types before the feature is bound; evaluate then writes its value
        // into the given AllType.
        final IExpression expression = RESOLVER.resolve(MISqlParser.parseExpression(text));
        expression.setFeature(feature);
        final AllType result = new AllType();
        expression.evaluate(result);
        return result;
    }

    @Test
    void evaluatesExpressionsOnAFeature() throws Exception
    {
        final IFeature f = city(7, "Albany", 98, new MIDate(1686, 7, 22), 10);

        // (98 + 10) / 2 = 54, evaluated as a double.
        assertEquals(54.0, evaluate("(pop + 10) / 2", f).getDouble(), 1e-9);
        assertEquals(AttributeType.INTEGER, RESOLVER.resolve(MISqlParser.parseExpression("pop * 2 - 1")).getValueType());
        // LEFT with a literal length of 3 has width 3, while UPPER keeps the column's width of 20.
        assertEquals(3, RESOLVER.resolve(MISqlParser.parseExpression("LEFT(name, 3)")).getValueWidth());
        assertEquals(20, RESOLVER.resolve(MISqlParser.parseExpression("UPPER(name)")).getValueWidth());
        // LEFT gives "Alb", upper-cased to "ALB"; SUBSTRING with length 0 gives an empty string,
        // leaving "-" and "any".
        assertEquals("ALB-any", evaluate("UPPER(LEFT(name, 3)) + '-' + LOWER(SUBSTRING(name, 1, 0)) + 'any'", f).getString());
        // 1686 plus day 31 of the parsed date gives 1717.
        assertEquals(1686 + 31, evaluate("YEAR(born) + DAY(StringToDate('2020-01-31'))", f).getInt());
        // July 22 plus 10 days passes July's 31 days and lands on August 1.
        assertEquals(new MIDate(1686, 8, 1), evaluate("born + 10", f).getDate());
        // The 10 × 10 square gives 100 square metres.
        assertEquals(100.0, evaluate("MI_Area(Obj, 'sq m', 'Cartesian')", f).getDouble(), 1e-6);
        assertEquals(7, evaluate("id", f).getInt());
        // 'al%' matches "Albany" though the case differs, and 98 is both within 1..100 and in the
        // list.
        assertTrue(evaluate("name LIKE 'al%' AND pop BETWEEN 1 AND 100 AND born IS NOT NULL AND pop IN (5, 98)", f)
                .getBoolean());
        // name = 'ALBANY' holds despite the case, so NOT makes it false, and 98 > 1000 is false
        // too.
        assertFalse(evaluate("NOT (name = 'ALBANY') OR pop > 1000", f).getBoolean());
    }

    @Test
    void appliesThreeValuedLogicToNulls() throws Exception
    {
        final IFeature f = city(1, "Troy", null, null, 1);

        // An unset pop makes the arithmetic result null.
        assertTrue(evaluate("pop + 1", f).isNull());
        assertTrue(evaluate("pop > 1", f).isNull());
        // null AND false is false.
        assertFalse(evaluate("pop > 1 AND name = 'x'", f).getBoolean());
        // null OR true is true; 'troy' equals "Troy" here.
        assertTrue(evaluate("pop > 1 OR name = 'troy'", f).getBoolean());
        // A null left side makes IN null rather than false.
        assertTrue(evaluate("pop IN (1, 2)", f).isNull());
        // Adding a null term to a string makes the whole result null.
        assertTrue(evaluate("UPPER(name) + CHAR_LENGTH(pop)", f).isNull());
    }

    @Test
    void aggregatesOverSeveralFeatures() throws Exception
    {
        // pop values 10, null and 30; names b, c, a.
        final IFeature[] features = { city(1, "b", 10, null, 1), city(2, "c", null, null, 2), city(3, "a", 30, null, 3) };
        final IExpression[] expressions = new IExpression[5];
        final String[] texts = { "SUM(pop)", "COUNT(*)", "COUNT(pop)", "MAX(name)", "AVG(pop) + 1" };
        for (int i = 0; i < texts.length; i++)
        {
            expressions[i] = RESOLVER.resolve(MISqlParser.parseExpression(texts[i]));
        }
        // AVG is the first child of the addition; it is fed directly, as the addition itself does
        // not aggregate.
        final IAggregatingExpression avg = (IAggregatingExpression) expressions[4].getChildren().get(0);
        final AllType scratch = new AllType();
        // Every accumulator must be initialised before any feature is accumulated.
        for (IExpression expression : expressions)
        {
            (expression instanceof IAggregatingExpression ? (IAggregatingExpression) expression : avg)
                    .initializeAccumulators();
        }
        for (IFeature feature : features)
        {
            for (IExpression expression : expressions)
            {
                // Binding the feature on the addition must reach its AVG child, or the average
                // would not see pop.
                expression.setFeature(feature);
                (expression instanceof IAggregatingExpression ? (IAggregatingExpression) expression : avg)
                        .accumulate(scratch);
            }
        }
        final AllType result = new AllType();
        expressions[0].evaluate(result);
        // 10 + 30 = 40; the null pop is skipped.
        assertEquals(40.0, result.getDouble(), 1e-9);
        expressions[1].evaluate(result);
        // COUNT(*) counts all three rows, including the one with a null pop.
        assertEquals(3, result.getInt());
        expressions[2].evaluate(result);
        // COUNT(pop) skips the null, giving 2.
        assertEquals(2, result.getInt());
        expressions[3].evaluate(result);
        // Of b, c and a the greatest is c.
        assertEquals("c", result.getString());
        expressions[4].evaluate(result);
        // The average of 10 and 30 is 20, with the null skipped; plus 1 gives 21.
        assertEquals(21.0, result.getDouble(), 1e-9);
    }

    @Test
    void copiesAndComparesTrees()
    {
        final IExpression expression = RESOLVER.resolve(MISqlParser.parseExpression("UPPER(name) = 'A' OR pop + 1 > 2"));
        final IExpression copy = ExpressionFactory.createCopy(expression);
        // A copy compares equal and hashes alike.
        assertEquals(expression, copy);
        assertEquals(expression.hashCode(), copy.hashCode());
        // Replaces the right operand of "pop + 1 > 2" in the copy only, so the trees no longer
        // match.
        copy.getChildren().get(1).getChildren().set(1, ExpressionFactory.createLiteralValueExpression("2"));
        assertNotEquals(expression, copy);
        // An integer literal and a decimal literal make different trees.
        assertNotEquals(RESOLVER.resolve(MISqlParser.parseExpression("pop + 1")),
                RESOLVER.resolve(MISqlParser.parseExpression("pop + 1.0")));
    }

    @Test
    void rejectsUnknownNamesAndFunctions()
    {
        assertThrows(UnresolvedExpressionException.class, () -> RESOLVER.resolve(MISqlParser.parseExpression("NoSuchFunction(pop)")));
        assertThrows(UnresolvedExpressionException.class, () -> RESOLVER.resolve(MISqlParser.parseExpression("missing + 1")));
        // a known function with arguments of no overload
        assertThrows(UnresolvedExpressionException.class, () -> RESOLVER.resolve(MISqlParser.parseExpression("LEFT(name)")));
        // ID in capitals still resolves to the key.
        assertInstanceOf(FeatureKeyExpression.class, RESOLVER.resolve(MISqlParser.parseExpression("ID")));
        // a date-time is no number to add to
        assertThrows(InvalidArgumentTypeException.class, () -> evaluate("TIMESTAMP '2020-01-31 12:30:00' + 1", null));
    }
}
