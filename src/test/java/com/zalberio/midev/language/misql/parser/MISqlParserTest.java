/*
 * Exercises MISqlParser directly, with no resolver. A full query is split into clauses that are
 * read back through getters. Expressions are checked through their prefix string form, literals
 * through their value type, and malformed text through the exception it raises. The prefix form
 * writes each operator before its parenthesised operands, so the nesting shows the precedence the
 * parser applied.
 */
package com.zalberio.midev.language.misql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.literal.AbstractLiteralExpression;
import com.zalberio.midev.util.OrderByDirection;

import org.junit.jupiter.api.Test;

class MISqlParserTest
{
    @Test
    void parsesEveryClauseOfAQuery()
    {
        // Covers aliases with and without AS, a quoted table name with a space, a doubled quote
        // inside a string, and every clause through LIMIT and OFFSET.
        final MISqlParser parser = MISqlParser.parseQuery("SELECT name AS n, MIN(pop), COUNT(*) total FROM cities AS c, "
                + "\"my states\" WHERE pop >= 1000 AND state IN ('NY', 'O''Hare') GROUP BY name, state "
                + "ORDER BY name DESC, pop LIMIT 10 OFFSET 20");

        // The three items are name, MIN(pop) and COUNT(*).
        assertEquals(3, parser.getSelectClause().size());
        assertEquals("n", parser.getSelectClause().get(0).getAlias());
        assertEquals("MIN(pop)", parser.getSelectClause().get(1).getExpression().toString());
        // An item without an alias has a null alias.
        assertNull(parser.getSelectClause().get(1).getAlias());
        assertEquals("total", parser.getSelectClause().get(2).getAlias());
        // COUNT(*) parses with no children, so the star is not kept as an argument.
        assertEquals(0, parser.getSelectClause().get(2).getExpression().getChildren().size());

        assertEquals(2, parser.getFromClause().size());
        // The alias c maps back to its table name.
        assertEquals("cities", parser.getFromClause().getTableName("c"));
        // The surrounding double quotes are removed from the table name.
        assertEquals("my states", parser.getFromClause().get(1).getTable());

        // The string literal is printed with its doubled quote, so toString writes literals in
        // escaped form.
        assertEquals("AND(>=(pop, 1000), IN(state, 'NY', 'O''Hare'))", parser.getWhereClause().toString());
        assertEquals("[name, state]", parser.getGroupByClause().toString());
        assertEquals(OrderByDirection.DESCENDING, parser.getOrderByClause().get(0).getDirection());
        // A key with no direction defaults to ascending.
        assertEquals(OrderByDirection.ASCENDING, parser.getOrderByClause().get(1).getDirection());
        assertEquals(10, parser.getLimitClause());
        assertEquals(20, parser.getOffsetClause());

        // The search built from the parsed clauses has a select list equal to the parser's.
        final MISqlSearch search = parser.getSearch();
        assertEquals(parser.getSelectClause(), search.getSelectList());
        assertEquals(20, search.getOffset());
    }

    @Test
    void followsPrecedenceAndBuildsEveryOperator()
    {
        // NOT LIKE and IS NOT NULL each become NOT around the positive form. AND binds tighter
        // than OR, and BETWEEN takes its own AND for the upper bound.
        assertEquals("OR(NOT(LIKE(a, 'x%')), AND(BETWEEN(b, 1, 2), NOT(IS NULL(c))))",
                MISqlParser.parseExpression("a NOT LIKE 'x%' OR b BETWEEN 1 AND 2 AND c IS NOT NULL").toString());
        // Unary minus binds tightest, then *, then +.
        assertEquals("+(1, *(2, -(x)))", MISqlParser.parseExpression("1 + 2 * -x").toString());
        // Parentheses override precedence, and -3.5 as an argument stays a single negative literal
        // rather than a negation node.
        assertEquals("*(+(1, 2), f(g(x), -3.5))", MISqlParser.parseExpression("(1 + 2) * f(g(x), -3.5)").toString());
    }

    @Test
    void readsLiteralsOfEachType()
    {
        assertEquals(AttributeType.INTEGER, literalType("42"));
        // The value exceeds the int maximum of 2147483647, so the literal widens to LONG_INTEGER.
        assertEquals(AttributeType.LONG_INTEGER, literalType("12345678901"));
        // The exponent alone makes the literal DOUBLE.
        assertEquals(AttributeType.DOUBLE, literalType("1.5e3"));
        assertEquals(AttributeType.STRING, literalType("'it''s'"));
        assertEquals(AttributeType.DATE, literalType("DATE '2020-01-31'"));
        assertEquals(AttributeType.TIME, literalType("TIME '12:30:00'"));
        assertEquals(AttributeType.DATE_TIME, literalType("TIMESTAMP '2020-01-31 12:30:00'"));
        assertEquals(AttributeType.BOOLEAN, literalType("true"));
        // The NULL literal has no value type.
        assertNull(literalType("NULL"));
        // The doubled quote is read back as a single quote.
        assertEquals("it's", ((AbstractLiteralExpression) MISqlParser.parseExpression("'it''s'")).getValue().getString());
        // a column named like a type keyword stays a name
        assertInstanceOf(IdentifierExpression.class, MISqlParser.parseExpression("date"));
    }

    private static AttributeType literalType(String text)
    {
        final IExpression expression = MISqlParser.parseExpression(text);
        // Fails the test unless the text parses to a literal.
        return assertInstanceOf(AbstractLiteralExpression.class, expression).getValueType();
    }

    @Test
    void rejectsMalformedText()
    {
        // Cases in order: an empty select list, an empty WHERE, a non-numeric LIMIT, a missing
        // operand, an unclosed call, an unclosed string, two operands with no operator, and an
        // out-of-range date.
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseQuery("SELECT FROM t"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseQuery("SELECT a FROM t WHERE"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseQuery("SELECT a FROM t LIMIT x"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("a +"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("f(a, b"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("'open"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("a b"));
        assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("DATE '2020-13-45'"));
        // The # character is no token, and 2 is its zero-based offset in "1 # 2".
        final MISqlParseException e = assertThrows(MISqlParseException.class, () -> MISqlParser.parseExpression("1 # 2"));
        assertEquals(2, e.getPosition());
    }
}
