/*
 * Turns MISQL text into unresolved expression trees and query clauses. The constructor tokenizes
 * the whole text up front into a list that always ends with an END token, so lexical errors
 * surface before any grammar rule runs. The grammar methods then move a single cursor, m_next,
 * through that list, from lowest to highest precedence: OR, AND, NOT, comparison and other
 * predicates, additive, multiplicative, unary, primary. parseQuery fills the clause fields and
 * hands back the parser as the holder of the result. parseExpression returns one tree and rejects
 * any tokens left over. Every error carries the position of the offending token.
 */
package com.zalberio.midev.language.misql.parser;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.literal.LiteralValueExpression;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A hand-written recursive-descent parser of MISQL queries and expressions. The trees it gives
 * are unresolved: names, function calls and operators are {@link IdentifierExpression}s (an
 * operator's identifier is its symbol or keyword, such as "+", "<>", "AND", "LIKE", "IN",
 * "BETWEEN", "IS NULL"; a geographic operator such as {@code a Within b} is the call
 * {@code Within(a, b)}), constants are literals; an ExpressionResolver makes them evaluable.
 * <p>
 * Query: {@code SELECT item [[AS] alias], ... FROM table [[AS] alias], ... [WHERE expr]
 * [GROUP BY expr, ...] [HAVING expr] [ORDER BY expr [ASC|DESC], ...] [LIMIT n] [OFFSET n]}.
 * Strings are in single quotes ('' for a quote), names may be in double quotes, typed literals
 * are {@code DATE '2020-01-31'}, {@code TIME '12:30:00'} and {@code TIMESTAMP '2020-01-31 12:30:00'}.
 */
public final class MISqlParser
{
    /**
     * These words can never be a bare alias or table name, and word() refuses them where a value
     * is expected. They are compared upper-cased with Locale.ROOT. DATE and TIME are not in the
     * set, so they stay usable as names unless a string literal follows them.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
            "BY", "HAVING", "ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "AND", "OR", "NOT", "LIKE", "BETWEEN", "IN",
            "IS", "NULL", "AS", "TRUE", "FALSE"));

    /** The geographic operators, taken infix ({@code a Within b}) as the catalogue's call {@code Within(a, b)}. */
    private static final Set<String> GEOGRAPHIC_OPERATORS = new HashSet<>(Arrays.asList("CONTAINS", "WITHIN",
            "INTERSECTS", "ENVELOPESINTERSECT", "CENTROIDWITHIN", "CONTAINSCENTROID"));

    /**
     * END is appended once, after the last real token, with empty text and the text length as its
     * position.
     */
    private enum TokenType
    {
        WORD, QUOTED_NAME, STRING, NUMBER, SYMBOL, END
    }

    private static final class Token
    {
        final TokenType m_type;

        final String m_text;

        /**
         * This is the index of the token's first character; for quoted tokens that is the opening
         * quote. Error messages report it.
         */
        final int m_position;

        Token(TokenType type, String text, int position)
        {
            m_type = type;
            m_text = text;
            m_position = position;
        }

        boolean isKeyword(String keyword)
        {
            // Keywords match in any case, but only WORD tokens qualify. A double-quoted "SELECT"
            // is therefore a name and never a keyword.
            return m_type == TokenType.WORD && m_text.equalsIgnoreCase(keyword);
        }

        boolean isSymbol(String symbol)
        {
            return m_type == TokenType.SYMBOL && m_text.equals(symbol);
        }
    }

    private final String m_text;

    private final List<Token> m_tokens;

    /**
     * This is the index of the next unread token. It never moves past the END token, so peek and
     * next always stay in range.
     */
    private int m_next;

    /**
     * The clause fields below are set only by query(), and each one stays null when its clause is
     * absent from the text.
     */
    private List<ColumnSpecification> m_selectClause;

    private TableSpecificationList m_fromClause;

    private IExpression m_whereClause;

    private List<IExpression> m_groupByClause;

    private IExpression m_havingClause;

    private List<OrderBySpecification> m_orderByClause;

    private Integer m_limitClause;

    private Integer m_offsetClause;

    private MISqlParser(String text)
    {
        if (text == null)
        {
            // Null text is reported at position 0 against an empty text.
            throw new MISqlParseException("No text", "", 0);
        }
        m_text = text;
        m_tokens = tokenize(text);
    }

    /**
     * Parses a whole query.
     *
     * @throws MISqlParseException when the text is not a well-formed query
     */
    public static MISqlParser parseQuery(String query)
    {
        final MISqlParser parser = new MISqlParser(query);
        parser.query();
        return parser;
    }

    /**
     * Parses one expression.
     *
     * @throws MISqlParseException when the text is not a well-formed expression
     */
    public static IExpression parseExpression(String expression)
    {
        final MISqlParser parser = new MISqlParser(expression);
        final IExpression result = parser.expression();
        // Any token left after the expression is an error. For example, "1 2" parses 1 and then
        // fails with Unexpected '2'.
        parser.expectEnd();
        return result;
    }

    public List<ColumnSpecification> getSelectClause()
    {
        return m_selectClause;
    }

    public TableSpecificationList getFromClause()
    {
        return m_fromClause;
    }

    /**
     * @return the where clause, or null.
     */
    public IExpression getWhereClause()
    {
        return m_whereClause;
    }

    /**
     * @return the group-by expressions, or null.
     */
    public List<IExpression> getGroupByClause()
    {
        return m_groupByClause;
    }

    /**
     * @return the having clause, or null.
     */
    public IExpression getHavingClause()
    {
        return m_havingClause;
    }

    /**
     * @return the order-by terms, or null.
     */
    public List<OrderBySpecification> getOrderByClause()
    {
        return m_orderByClause;
    }

    /**
     * @return the limit, or null.
     */
    public Integer getLimitClause()
    {
        return m_limitClause;
    }

    /**
     * @return the offset, or null.
     */
    public Integer getOffsetClause()
    {
        return m_offsetClause;
    }

    /**
     * @return the query as a search (all clauses but FROM).
     */
    public MISqlSearch getSearch()
    {
        // The FROM list is not part of the search. Callers read it separately through
        // getFromClause.
        return MISqlSearch.search(m_selectClause, m_whereClause, m_orderByClause, m_groupByClause, m_havingClause,
                m_limitClause, m_offsetClause);
    }

    // ---------------------------------------------------------------- query

    private void query()
    {
        // The clauses must come in this fixed order. For example, "... ORDER BY a WHERE b" stops
        // at WHERE and fails in expectEnd.
        expectKeyword("SELECT");
        m_selectClause = new ArrayList<>();
        do
        {
            m_selectClause.add(selectItem());
        }
        while (acceptSymbol(","));

        expectKeyword("FROM");
        m_fromClause = new TableSpecificationList();
        do
        {
            final String table = name("table name");
            // The alias may be null when none follows the table name.
            m_fromClause.add(new TableSpecification(table, alias()));
        }
        while (acceptSymbol(","));

        if (acceptKeyword("WHERE"))
        {
            m_whereClause = expression();
        }
        if (acceptKeyword("GROUP"))
        {
            expectKeyword("BY");
            m_groupByClause = expressionList();
        }
        if (acceptKeyword("HAVING"))
        {
            m_havingClause = expression();
        }
        if (acceptKeyword("ORDER"))
        {
            expectKeyword("BY");
            m_orderByClause = new ArrayList<>();
            do
            {
                final IExpression expression = expression();
                // Ascending is the default, and ASC is accepted but adds nothing.
                OrderByDirection direction = OrderByDirection.ASCENDING;
                if (acceptKeyword("DESC"))
                {
                    direction = OrderByDirection.DESCENDING;
                }
                else
                {
                    acceptKeyword("ASC");
                }
                m_orderByClause.add(new OrderBySpecification(expression, direction));
            }
            while (acceptSymbol(","));
        }
        if (acceptKeyword("LIMIT"))
        {
            // count accepts plain digits only. "LIMIT -1" fails because the minus is its own
            // SYMBOL token, and "LIMIT 1.5" fails the digits-only check.
            m_limitClause = count("LIMIT");
        }
        if (acceptKeyword("OFFSET"))
        {
            m_offsetClause = count("OFFSET");
        }
        expectEnd();
    }

    private ColumnSpecification selectItem()
    {
        // The star is only recognised as a whole select item. It becomes the identifier "*" and
        // never takes an alias.
        if (peek().isSymbol("*"))
        {
            next();
            return new ColumnSpecification(new IdentifierExpression("*"));
        }
        final IExpression expression = expression();
        return new ColumnSpecification(expression, alias());
    }

    /**
     * @return the alias after AS, or a bare name that is no keyword, or null.
     */
    private String alias()
    {
        if (acceptKeyword("AS"))
        {
            return name("alias");
        }
        final Token token = peek();
        // A bare alias is any quoted name or non-keyword word directly after the item. So "SELECT
        // a b FROM t" aliases a as b, while a following keyword such as FROM ends the item with no
        // alias. A geographic operator word never reaches this point, because predicate() consumes
        // it first.
        if (token.m_type == TokenType.QUOTED_NAME
                || token.m_type == TokenType.WORD && !KEYWORDS.contains(token.m_text.toUpperCase(Locale.ROOT)))
        {
            next();
            return token.m_text;
        }
        return null;
    }

    private String name(String what)
    {
        final Token token = next();
        if (token.m_type == TokenType.QUOTED_NAME
                || token.m_type == TokenType.WORD && !KEYWORDS.contains(token.m_text.toUpperCase(Locale.ROOT)))
        {
            return token.m_text;
        }
        throw error("Expected a " + what, token);
    }

    private Integer count(String clause)
    {
        final Token token = next();
        // The digits-only pattern rejects number tokens such as "1.5", "1e3" and ".5".
        if (token.m_type != TokenType.NUMBER || !token.m_text.matches("\\d+"))
        {
            throw error(clause + " needs a whole number", token);
        }
        return Integer.valueOf(token.m_text);
    }

    private List<IExpression> expressionList()
    {
        final List<IExpression> list = new ArrayList<>();
        do
        {
            list.add(expression());
        }
        while (acceptSymbol(","));
        return list;
    }

    // ---------------------------------------------------------------- expressions

    private IExpression expression()
    {
        // Each level loops, so operators chain to the left. For example, "a OR b OR c" becomes
        // OR(OR(a, b), c).
        IExpression left = conjunction();
        while (acceptKeyword("OR"))
        {
            left = node("OR", left, conjunction());
        }
        return left;
    }

    private IExpression conjunction()
    {
        IExpression left = negation();
        while (acceptKeyword("AND"))
        {
            left = node("AND", left, negation());
        }
        return left;
    }

    private IExpression negation()
    {
        if (acceptKeyword("NOT"))
        {
            // NOT recurses on itself and binds more loosely than the predicates. "NOT NOT x" gives
            // NOT(NOT(x)), and "NOT a = b" gives NOT(=(a, b)).
            return node("NOT", negation());
        }
        return predicate();
    }

    private IExpression predicate()
    {
        final IExpression left = additive();
        final Token token = peek();
        // Only one comparison is taken, and its right side is additive. "a = b AND c" becomes
        // AND(=(a, b), c), while "a = b = c" leaves "= c" unread, and that later fails as
        // unexpected.
        if (token.m_type == TokenType.SYMBOL && Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=")
                .contains(token.m_text)
                || token.m_type == TokenType.WORD && GEOGRAPHIC_OPERATORS.contains(token.m_text.toUpperCase(Locale.ROOT)))
        {
            next();
            // The operator keeps its token text as written. "!=" and "<>" stay different
            // identifiers, and a geographic operator keeps its original case, such as "within".
            return node(token.m_text, left, additive());
        }
        if (acceptKeyword("IS"))
        {
            final boolean not = acceptKeyword("NOT");
            expectKeyword("NULL");
            final IExpression isNull = node("IS NULL", left);
            // "x IS NOT NULL" becomes NOT(IS NULL(x)).
            return not ? node("NOT", isNull) : isNull;
        }
        // peek(1) looks past NOT, so NOT is consumed here only when LIKE, BETWEEN or IN follows
        // it. Any other NOT after a value is left for the caller, which then fails on it.
        final boolean not = peek().isKeyword("NOT")
                && (peek(1).isKeyword("LIKE") || peek(1).isKeyword("BETWEEN") || peek(1).isKeyword("IN"));
        if (not)
        {
            next();
        }
        final IExpression result;
        if (acceptKeyword("LIKE"))
        {
            result = node("LIKE", left, additive());
        }
        else if (acceptKeyword("BETWEEN"))
        {
            final IExpression low = additive();
            // The AND between the bounds is consumed here, so it is never read as logical AND. "x
            // BETWEEN 1 AND 2 AND y" gives AND(BETWEEN(x, 1, 2), y).
            expectKeyword("AND");
            result = node("BETWEEN", left, low, additive());
        }
        else if (acceptKeyword("IN"))
        {
            expectSymbol("(");
            final List<IExpression> items = expressionList();
            expectSymbol(")");
            // The tested value is the first child and the list items follow, so "x IN (1, 2)"
            // becomes IN(x, 1, 2). "IN ()" fails, because expressionList needs at least one
            // expression.
            final IdentifierExpression in = new IdentifierExpression("IN");
            in.getChildren().add(left);
            in.getChildren().addAll(items);
            result = in;
        }
        else
        {
            // This branch is reached only when no NOT was consumed, since a consumed NOT
            // guarantees that one of the three keywords follows.
            return left;
        }
        return not ? node("NOT", result) : result;
    }

    private IExpression additive()
    {
        IExpression left = multiplicative();
        // "&" shares the precedence of + and -, and all three associate to the left. "a - b - c"
        // becomes -(-(a, b), c).
        while (peek().isSymbol("+") || peek().isSymbol("-") || peek().isSymbol("&"))
        {
            final String operator = next().m_text;
            left = node(operator, left, multiplicative());
        }
        return left;
    }

    private IExpression multiplicative()
    {
        IExpression left = unary();
        while (peek().isSymbol("*") || peek().isSymbol("/"))
        {
            final String operator = next().m_text;
            left = node(operator, left, unary());
        }
        return left;
    }

    private IExpression unary()
    {
        // A minus directly before a number folds into a negative literal, so "-2147483648" becomes
        // an int even though 2147483648 alone becomes a long. A minus before anything else gives a
        // one-child "-" node. In "a -5" the additive level takes the minus first, which gives -(a,
        // 5).
        if (acceptSymbol("-"))
        {
            if (peek().m_type == TokenType.NUMBER)
            {
                return number("-" + next().m_text);
            }
            return node("-", unary());
        }
        if (acceptSymbol("+"))
        {
            // A unary plus leaves no node behind.
            return unary();
        }
        return primary();
    }

    private IExpression primary()
    {
        // The token is consumed before it is checked, so each error names the token that was
        // actually found.
        final Token token = next();
        switch (token.m_type)
        {
        case NUMBER:
            return number(token.m_text);
        case STRING:
            return string(token.m_text);
        case QUOTED_NAME:
            // A double-quoted name goes straight to call(), so "NULL" in double quotes is a name
            // and never the NULL literal.
            return call(token);
        case SYMBOL:
            if (token.isSymbol("("))
            {
                // Parentheses only group. They add no node of their own to the tree.
                final IExpression inner = expression();
                expectSymbol(")");
                return inner;
            }
            throw error("Unexpected '" + token.m_text + "'", token);
        case WORD:
            return word(token);
        default:
            // The only token type left is END, for example after a trailing operator as in "a +".
            throw error("Unexpected end of text", token);
        }
    }

    private IExpression word(Token token)
    {
        final String upper = token.m_text.toUpperCase(Locale.ROOT);
        if (upper.equals("NULL"))
        {
            // A fresh AllType with nothing set is the untyped NULL constant.
            return new LiteralValueExpression(new AllType());
        }
        if (upper.equals("TRUE") || upper.equals("FALSE"))
        {
            final AllType value = new AllType();
            value.setBoolean(upper.equals("TRUE"));
            return new LiteralValueExpression(value);
        }
        // These words form a typed literal only when a string literal follows them. Otherwise
        // "DATE" is an ordinary name, or a call when "(" follows it. TIMESTAMP and DATETIME both
        // reach the date-time branch of typedLiteral.
        if (peek().m_type == TokenType.STRING
                && (upper.equals("DATE") || upper.equals("TIME") || upper.equals("TIMESTAMP") || upper.equals("DATETIME")))
        {
            return typedLiteral(upper, next());
        }
        // Any other keyword where a value is expected is an error. For example, "SELECT FROM t"
        // fails on FROM.
        if (KEYWORDS.contains(upper))
        {
            throw error("Unexpected keyword " + token.m_text, token);
        }
        return call(token);
    }

    /**
     * @return a name, or with a parenthesised argument list a call ({@code f(*)} has no
     *         arguments).
     */
    private IExpression call(Token name)
    {
        final IdentifierExpression identifier = new IdentifierExpression(name.m_text);
        // Without parentheses the result is a childless name. Note that f() and f(*) also give a
        // node with no children, the same shape as a bare f.
        if (acceptSymbol("("))
        {
            if (acceptSymbol("*"))
            {
                expectSymbol(")");
            }
            else if (!acceptSymbol(")"))
            {
                identifier.getChildren().addAll(expressionList());
                expectSymbol(")");
            }
        }
        return identifier;
    }

    private IExpression typedLiteral(String type, Token text)
    {
        final AllType value = new AllType();
        // The text is stored as a STRING first, so the converter reads it through its string
        // rules. TIMESTAMP '2020-01-31 12:30:00' works because toDateTime turns the space into a
        // T.
        value.setString(text.m_text);
        try
        {
            switch (type)
            {
            case "DATE":
                value.setDate(MapInfoSqlTypeConverter.toDate(value));
                break;
            case "TIME":
                value.setTime(MapInfoSqlTypeConverter.toTime(value));
                break;
            default:
                value.setDateTime(MapInfoSqlTypeConverter.toDateTime(value));
                break;
            }
        }
        catch (IllegalArgumentException e)
        {
            // A conversion failure becomes a parse error at the position of the string literal.
            throw error("Invalid " + type + " literal '" + text.m_text + "'", text);
        }
        return new LiteralValueExpression(value);
    }

    private static IExpression number(String text)
    {
        final AllType value = new AllType();
        // Whole numbers become INTEGER when they fit in an int and LONG_INTEGER otherwise; for
        // example, 3000000000 becomes a long. Any text with a fraction or an exponent, such as
        // "1.5", ".5", "5." or "1e3", becomes a DOUBLE.
        if (text.matches("-?\\d+"))
        {
            final long l = Long.parseLong(text);
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
            {
                value.setInt((int) l);
            }
            else
            {
                value.setLong(l);
            }
        }
        else
        {
            value.setDouble(Double.parseDouble(text));
        }
        return new LiteralValueExpression(value);
    }

    private static IExpression string(String text)
    {
        final AllType value = new AllType();
        value.setString(text);
        return new LiteralValueExpression(value);
    }

    private static IExpression node(String identifier, IExpression... children)
    {
        final IdentifierExpression node = new IdentifierExpression(identifier);
        // The children keep the order given, so operands stay left to right.
        Collections.addAll(node.getChildren(), children);
        return node;
    }

    // ---------------------------------------------------------------- tokens

    private Token peek()
    {
        return m_tokens.get(m_next);
    }

    private Token peek(int ahead)
    {
        // Looking past the end clamps to the END token instead of failing.
        return m_tokens.get(Math.min(m_next + ahead, m_tokens.size() - 1));
    }

    private Token next()
    {
        final Token token = m_tokens.get(m_next);
        // At END the cursor stays put, so repeated reads keep returning END.
        if (token.m_type != TokenType.END)
        {
            m_next++;
        }
        return token;
    }

    private boolean acceptKeyword(String keyword)
    {
        if (peek().isKeyword(keyword))
        {
            next();
            return true;
        }
        return false;
    }

    private boolean acceptSymbol(String symbol)
    {
        if (peek().isSymbol(symbol))
        {
            next();
            return true;
        }
        return false;
    }

    private void expectKeyword(String keyword)
    {
        if (!acceptKeyword(keyword))
        {
            throw error("Expected " + keyword, peek());
        }
    }

    private void expectSymbol(String symbol)
    {
        if (!acceptSymbol(symbol))
        {
            throw error("Expected '" + symbol + "'", peek());
        }
    }

    private void expectEnd()
    {
        if (peek().m_type != TokenType.END)
        {
            throw error("Unexpected '" + peek().m_text + "'", peek());
        }
    }

    private MISqlParseException error(String message, Token token)
    {
        // At END the position equals the text length, which the message then shows as one more
        // than that length.
        return new MISqlParseException(message, m_text, token.m_position);
    }

    private List<Token> tokenize(String text)
    {
        final List<Token> tokens = new ArrayList<>();
        int i = 0;
        final int n = text.length();
        while (i < n)
        {
            final char c = text.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
                continue;
            }
            final int start = i;
            // Single quotes make a STRING and double quotes a QUOTED_NAME. The token text drops
            // the quotes, and a doubled quote inside is read as one quote: 'it''s' gives it's. An
            // unterminated quote is reported at the opening quote.
            if (c == '\'' || c == '"')
            {
                final StringBuilder sb = new StringBuilder();
                i++;
                while (true)
                {
                    if (i >= n)
                    {
                        throw new MISqlParseException("Unterminated " + (c == '\'' ? "string" : "name"), text, start);
                    }
                    final char d = text.charAt(i++);
                    if (d == c)
                    {
                        if (i < n && text.charAt(i) == c)
                        {
                            sb.append(c);
                            i++;
                            continue;
                        }
                        break;
                    }
                    sb.append(d);
                }
                tokens.add(new Token(c == '\'' ? TokenType.STRING : TokenType.QUOTED_NAME, sb.toString(), start));
            }
            else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))
            {
                while (i < n && Character.isDigit(text.charAt(i)))
                {
                    i++;
                }
                if (i < n && text.charAt(i) == '.')
                {
                    i++;
                    while (i < n && Character.isDigit(text.charAt(i)))
                    {
                        i++;
                    }
                }
                // The exponent is taken only when a digit follows the e and its optional sign. In
                // "1e" the e is left unconsumed, and the check below then rejects it.
                if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
                {
                    int j = i + 1;
                    if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-'))
                    {
                        j++;
                    }
                    if (j < n && Character.isDigit(text.charAt(j)))
                    {
                        i = j;
                        while (i < n && Character.isDigit(text.charAt(i)))
                        {
                            i++;
                        }
                    }
                }
                // A number glued to a word character, such as "2x" or "1e", is a malformed number
                // and is not split into two tokens.
                if (i < n && isWordPart(text.charAt(i)))
                {
                    throw new MISqlParseException("Malformed number", text, start);
                }
                tokens.add(new Token(TokenType.NUMBER, text.substring(start, i), start));
            }
            else if (Character.isLetter(c) || c == '_')
            {
                // A dot stays inside a word only when a word character follows it, so "t.col" is
                // one WORD. In "t." the dot is left over and fails as an unexpected character.
                while (i < n && (isWordPart(text.charAt(i)) || text.charAt(i) == '.' && i + 1 < n
                        && isWordPart(text.charAt(i + 1))))
                {
                    i++;
                }
                tokens.add(new Token(TokenType.WORD, text.substring(start, i), start));
            }
            else
            {
                // The two-character operators are tried first, so "<=" is not split into "<" and
                // "=". A lone "!" is not a symbol and is rejected, and "==" gives two "=" tokens.
                final String two = i + 1 < n ? text.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">="))
                {
                    tokens.add(new Token(TokenType.SYMBOL, two, start));
                    i += 2;
                }
                else if ("=<>+-*/&(),".indexOf(c) >= 0)
                {
                    tokens.add(new Token(TokenType.SYMBOL, String.valueOf(c), start));
                    i++;
                }
                else
                {
                    throw new MISqlParseException("Unexpected character '" + c + "'", text, start);
                }
            }
        }
        // The END sentinel guarantees the token list is never empty, which lets peek and next
        // index it without a bounds check.
        tokens.add(new Token(TokenType.END, "", n));
        return tokens;
    }

    private static boolean isWordPart(char c)
    {
        // "$" and "#" may appear inside a word but cannot start one, because a word must begin
        // with a letter or underscore.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
