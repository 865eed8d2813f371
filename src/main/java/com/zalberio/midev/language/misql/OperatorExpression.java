/*
 * Evaluates a node that applies an operator to its child expressions, reading each child into an
 * AllType holder and writing the outcome into the caller's holder. Operator.forIdentifier maps a
 * parser identifier and an operand count to an operator. getValueType derives a static result type
 * from the operator and the children's types, and arithmetic applies the same type rules to the
 * runtime operand types. A null operand makes most operators yield null, while AND, OR and IN
 * follow SQL's unknown rules and IS NULL turns null into a boolean. evaluate and toString index
 * the children directly, so the node needs as many children as its operator takes.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;
import com.zalberio.midev.type.MIDate;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * An operator applied to its children: arithmetic ({@code + - * /}, unary minus), string
 * concatenation ({@code &}), comparisons ({@code = <> != < <= > >=}), logic ({@code AND OR NOT},
 * with SQL's three-valued rules), {@code LIKE}, {@code BETWEEN}, {@code IN} and {@code IS NULL}.
 * Strings compare and match ignoring case.
 */
public final class OperatorExpression extends AbstractExpression
{
    /**
     * The operators, with the identifier the parser gives them.
     */
    public enum Operator
    {
        /**
         * NEGATE and SUBTRACT share the identifier '-'; forIdentifier tells them apart by operand
         * count.
         */
        ADD("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), NEGATE("-"), CONCATENATE("&"),
        EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">="),
        AND("AND"), OR("OR"), NOT("NOT"), LIKE("LIKE"), BETWEEN("BETWEEN"), IN("IN"), IS_NULL("IS NULL");

        private final String m_identifier;

        Operator(String identifier)
        {
            m_identifier = identifier;
        }

        public String getIdentifier()
        {
            return m_identifier;
        }

        /**
         * @return the operator an identifier with so many operands stands for, or null.
         */
        public static Operator forIdentifier(String identifier, int operandCount)
        {
            // '!=' is an alias that no constant carries, so it is handled before the table scan;
            // with any operand count other than two it maps to nothing.
            if ("!=".equals(identifier))
            {
                return operandCount == 2 ? NOT_EQUAL : null;
            }
            // Checked here because the loop skips NEGATE; with two operands '-' reaches the loop
            // and resolves to SUBTRACT.
            if ("-".equals(identifier) && operandCount == 1)
            {
                return NEGATE;
            }
            for (Operator operator : values())
            {
                // Matching ignores case, so 'and' or 'Like' find AND and LIKE, but the operand
                // count must also fit: for example, ('NOT', 2) gives null.
                if (operator != NEGATE && operator.m_identifier.equalsIgnoreCase(identifier)
                        && operator.accepts(operandCount))
                {
                    return operator;
                }
            }
            return null;
        }

        private boolean accepts(int operandCount)
        {
            switch (this)
            {
            case NOT:
            case IS_NULL:
                return operandCount == 1;
            case BETWEEN:
                return operandCount == 3;
            case IN:
                // IN needs the tested value plus at least one list item.
                return operandCount >= 2;
            default:
                return operandCount == 2;
            }
        }

        boolean isBoolean()
        {
            // Relies on declaration order: EQUAL and every constant after it are boolean-valued,
            // so a new arithmetic operator must be declared before EQUAL.
            return compareTo(EQUAL) >= 0;
        }
    }

    private final Operator m_operator;

    public OperatorExpression(Operator operator)
    {
        m_operator = operator;
    }

    public Operator getOperator()
    {
        return m_operator;
    }

    @Override
    public IExpression getShallowCopy()
    {
        return new OperatorExpression(m_operator);
    }

    @Override
    public AttributeType getValueType()
    {
        if (m_operator.isBoolean())
        {
            return AttributeType.BOOLEAN;
        }
        if (m_operator == Operator.CONCATENATE)
        {
            return AttributeType.STRING;
        }
        final List<IExpression> children = getChildren();
        // With no children the left type is null, so NEGATE, and arithmetic when the right type is
        // also unknown, report null.
        final AttributeType left = children.isEmpty() ? null : children.get(0).getValueType();
        if (m_operator == Operator.NEGATE)
        {
            return left;
        }
        final AttributeType right = children.size() < 2 ? null : children.get(1).getValueType();
        return arithmeticType(left, right);
    }

    private AttributeType arithmeticType(AttributeType left, AttributeType right)
    {
        // When one side is unknown, the other side's type is used; when both are unknown, the
        // result is null.
        if (left == null || right == null)
        {
            return left == null ? right : left;
        }
        // '+' with a string on either side means concatenation; for example, STRING + INTEGER
        // gives STRING.
        if (m_operator == Operator.ADD && (left == AttributeType.STRING || right == AttributeType.STRING))
        {
            return AttributeType.STRING;
        }
        // Date arithmetic is keyed on the left side: DATE - DATE gives a day count (INTEGER),
        // while DATE + n or DATE - n gives a DATE.
        if (left == AttributeType.DATE && (m_operator == Operator.ADD || m_operator == Operator.SUBTRACT))
        {
            return right == AttributeType.DATE ? AttributeType.INTEGER : AttributeType.DATE;
        }
        // Whole-number operands stay whole and widen to LONG_INTEGER when either side is long;
        // division goes to DOUBLE, so INTEGER / INTEGER gives DOUBLE.
        if (m_operator != Operator.DIVIDE && left.isWholeNumber() && right.isWholeNumber())
        {
            return left == AttributeType.LONG_INTEGER || right == AttributeType.LONG_INTEGER
                    ? AttributeType.LONG_INTEGER : AttributeType.INTEGER;
        }
        return AttributeType.DOUBLE;
    }

    @Override
    public int getValueWidth()
    {
        // The width is the sum of the children's widths (for example, 10 and 5 give 15) and
        // becomes -1 as soon as any child's width is unknown.
        if (m_operator == Operator.CONCATENATE || getValueType() == AttributeType.STRING)
        {
            int width = 0;
            for (IExpression child : getChildren())
            {
                if (child.getValueWidth() < 0)
                {
                    return -1;
                }
                width += child.getValueWidth();
            }
            return width;
        }
        return -1;
    }

    @Override
    public void evaluate(AllType result)
    {
        // Logic and null tests are handled first, because for them a null operand does not simply
        // make the result null.
        switch (m_operator)
        {
        case AND:
        case OR:
            evaluateLogic(result);
            return;
        case NOT:
            evaluateChild(0, result);
            // NOT of an unknown value stays unknown: result still holds the child's null.
            if (!result.isNull())
            {
                result.setBoolean(!MapInfoSqlTypeConverter.toBoolean(result));
            }
            return;
        case IS_NULL:
            evaluateChild(0, result);
            // The child is read into result, which is then overwritten with the test, so result
            // serves as both scratch space and output.
            result.setBoolean(result.isNull());
            return;
        default:
            break;
        }
        // Separate holders keep both operand values available while the result holder is written.
        final AllType left = new AllType();
        evaluateChild(0, left);
        // A null left operand makes the result null for every operator below, including IN and
        // BETWEEN, and the remaining children are not evaluated.
        if (left.isNull())
        {
            result.setNull();
            return;
        }
        if (m_operator == Operator.NEGATE)
        {
            negate(left, result);
            return;
        }
        if (m_operator == Operator.IN)
        {
            evaluateIn(left, result);
            return;
        }
        final AllType right = new AllType();
        evaluateChild(1, right);
        if (right.isNull())
        {
            result.setNull();
            return;
        }
        switch (m_operator)
        {
        case EQUAL:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) == 0);
            break;
        case NOT_EQUAL:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) != 0);
            break;
        case LESS:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) < 0);
            break;
        case LESS_OR_EQUAL:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) <= 0);
            break;
        case GREATER:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) > 0);
            break;
        case GREATER_OR_EQUAL:
            result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) >= 0);
            break;
        case LIKE:
            // Both sides are converted to text first, so a non-string value can also be matched
            // against a pattern.
            result.setBoolean(like(MapInfoSqlTypeConverter.toString(left), MapInfoSqlTypeConverter.toString(right)));
            break;
        case BETWEEN:
            final AllType high = new AllType();
            // The upper bound is read only once the lower bound is known to be non-null; both ends
            // are inclusive, so 5 BETWEEN 1 AND 5 is true.
            evaluateChild(2, high);
            if (high.isNull())
            {
                result.setNull();
            }
            else
            {
                result.setBoolean(MapInfoSqlTypeConverter.compare(left, right) >= 0
                        && MapInfoSqlTypeConverter.compare(left, high) <= 0);
            }
            break;
        case CONCATENATE:
            result.setString(MapInfoSqlTypeConverter.toString(left) + MapInfoSqlTypeConverter.toString(right));
            break;
        default:
            // The remaining operators are ADD, SUBTRACT, MULTIPLY and DIVIDE.
            arithmetic(left, right, result);
            break;
        }
    }

    private void evaluateChild(int index, AllType result)
    {
        getChildren().get(index).evaluate(result);
    }

    private void evaluateLogic(AllType result)
    {
        // Short-circuits, so the second child is skipped once the first decides. A null makes the
        // outcome unknown only if neither operand decides: NULL AND FALSE is false, and NULL AND
        // TRUE is null.
        final boolean and = m_operator == Operator.AND;
        boolean unknown = false;
        // Only the first two children are read, even if more are attached.
        for (int i = 0; i < 2; i++)
        {
            evaluateChild(i, result);
            if (result.isNull())
            {
                unknown = true;
            }
            else if (MapInfoSqlTypeConverter.toBoolean(result) != and)
            {
                // false decides AND, true decides OR
                result.setBoolean(!and);
                return;
            }
        }
        if (unknown)
        {
            result.setNull();
        }
        else
        {
            result.setBoolean(and);
        }
    }

    private void evaluateIn(AllType left, AllType result)
    {
        final AllType item = new AllType();
        boolean unknown = false;
        // Starts at 1 because child 0 is the tested value. A match wins even after a null item: 1
        // IN (NULL, 1) is true, 1 IN (NULL, 2) is null, and 1 IN (2, 3) is false.
        for (int i = 1; i < getChildren().size(); i++)
        {
            evaluateChild(i, item);
            if (item.isNull())
            {
                unknown = true;
            }
            else if (MapInfoSqlTypeConverter.compare(left, item) == 0)
            {
                result.setBoolean(true);
                return;
            }
        }
        if (unknown)
        {
            result.setNull();
        }
        else
        {
            result.setBoolean(false);
        }
    }

    private void negate(AllType value, AllType result)
    {
        // Whole numbers are negated as long and then stored with the node's static type via
        // setWhole, so unless that type is LONG_INTEGER the value is cut to int. Any other value
        // becomes a double.
        if (value.getDataType().isWholeNumber())
        {
            setWhole(-MapInfoSqlTypeConverter.toLong(value), getValueType(), result);
        }
        else
        {
            result.setDouble(-MapInfoSqlTypeConverter.toDouble(value));
        }
    }

    private void arithmetic(AllType left, AllType right, AllType result)
    {
        // The type is recomputed from the runtime operand types, which can differ from the static
        // answer of getValueType.
        final AttributeType type = arithmeticType(left.getDataType(), right.getDataType());
        if (type == AttributeType.STRING)
        {
            result.setString(MapInfoSqlTypeConverter.toString(left) + MapInfoSqlTypeConverter.toString(right));
            return;
        }
        if (left.getDataType() == AttributeType.DATE)
        {
            // Dates are converted to epoch days, so a subtraction gives a plain day count (10
            // March minus 1 March gives 9), and an offset can cross month and year ends.
            final long leftDays = days(left.getDate());
            if (type == AttributeType.INTEGER)
            {
                result.setInt((int) (leftDays - days(right.getDate())));
            }
            else
            {
                // The right operand is read as a whole number of days to add or subtract.
                final long offset = MapInfoSqlTypeConverter.toLong(right);
                final java.time.LocalDate date = java.time.LocalDate.ofEpochDay(
                        m_operator == Operator.ADD ? leftDays + offset : leftDays - offset);
                // Converted back to an MIDate from the LocalDate's year, month and day.
                result.setDate(new MIDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
            }
            return;
        }
        if (type.isWholeNumber())
        {
            final long a = MapInfoSqlTypeConverter.toLong(left);
            final long b = MapInfoSqlTypeConverter.toLong(right);
            final long value;
            // The default branch multiplies; when both operand types are known, arithmeticType
            // sends DIVIDE to the double branch below.
            switch (m_operator)
            {
            case ADD:
                value = a + b;
                break;
            case SUBTRACT:
                value = a - b;
                break;
            default:
                value = a * b;
                break;
            }
            // For INTEGER the long result is cast to int, so a result beyond int range keeps only
            // its low 32 bits.
            setWhole(value, type, result);
            return;
        }
        final double a = MapInfoSqlTypeConverter.toDouble(left);
        final double b = MapInfoSqlTypeConverter.toDouble(right);
        switch (m_operator)
        {
        case ADD:
            result.setDouble(a + b);
            break;
        case SUBTRACT:
            result.setDouble(a - b);
            break;
        case MULTIPLY:
            result.setDouble(a * b);
            break;
        default:
            // Division by zero gives null rather than an infinity or an exception.
            if (b == 0)
            {
                result.setNull();
            }
            else
            {
                result.setDouble(a / b);
            }
            break;
        }
    }

    private static long days(MIDate date)
    {
        return java.time.LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).toEpochDay();
    }

    private static void setWhole(long value, AttributeType type, AllType result)
    {
        if (type == AttributeType.LONG_INTEGER)
        {
            result.setLong(value);
        }
        else
        {
            result.setInt((int) value);
        }
    }

    /**
     * SQL LIKE ignoring case: % matches any run of characters, _ any one character.
     */
    static boolean like(String value, String pattern)
    {
        // Each literal character is quoted on its own, so regex metacharacters such as '.' in the
        // pattern match only themselves; for example, 'a_c%' becomes a literal a, any one
        // character, a literal c, then any run.
        final StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            if (c == '%')
            {
                regex.append(".*");
            }
            else if (c == '_')
            {
                regex.append('.');
            }
            else
            {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ match line breaks, and matches() requires the whole value to fit the
        // pattern, not just a part of it.
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
                .matcher(value).matches();
    }

    @Override
    protected String getDisplayName()
    {
        return m_operator.getIdentifier();
    }

    @Override
    public String toString()
    {
        final List<IExpression> children = getChildren();
        switch (m_operator)
        {
        case NEGATE:
        case NOT:
            // Only NOT gets a space, giving '-x' but 'NOT x'.
            return m_operator.getIdentifier() + (m_operator == Operator.NOT ? " " : "") + children.get(0);
        case IS_NULL:
            return children.get(0) + " IS NULL";
        case BETWEEN:
            return "(" + children.get(0) + " BETWEEN " + children.get(1) + " AND " + children.get(2) + ")";
        case IN:
            // Reuses List.toString for the items and swaps its brackets for parentheses,
            // producing, for example, 'a IN (1, 2)'.
            return children.get(0) + " IN " + children.subList(1, children.size()).toString()
                    .replace('[', '(').replace(']', ')');
        default:
            // Binary operators print as (left OP right), with the identifier upper-cased in the
            // root locale.
            return "(" + children.get(0) + " " + m_operator.getIdentifier().toUpperCase(Locale.ROOT) + " "
                    + children.get(1) + ")";
        }
    }
}
