/*
 * Holds one constant value and answers every expression query from it: the value type, string
 * width, coordinate system, evaluation result and display text. The constant passes through
 * getCopy when it is stored and again on each getValue, and evaluation never reads the feature.
 * Subclasses only need to supply a shallow copy.
 */
package com.zalberio.midev.language.misql.literal;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.misql.AbstractExpression;
import com.zalberio.midev.language.misql.ExpressionType;

/**
 * A constant value of an expression: a number, a string, a date, a geometry... or null.
 */
public abstract class AbstractLiteralExpression extends AbstractExpression
{
    private final AllType m_value;

    /**
     * @param value the constant; the expression keeps its own copy.
     */
    protected AbstractLiteralExpression(AllType value)
    {
        m_value = value.getCopy();
    }

    /**
     * @return a copy of the constant.
     */
    public AllType getValue()
    {
        return m_value.getCopy();
    }

    /**
     * @return the constant's type, or null for the untyped NULL literal.
     */
    @Override
    public AttributeType getValueType()
    {
        // A typed null, meaning a value with no content but with a data type, still reports that
        // type. Only a value with no data type gives null.
        return m_value.isNull() && m_value.getDataType() == null ? null : m_value.getDataType();
    }

    @Override
    public int getValueWidth()
    {
        // Only a non-null string has a width. For example, the constant 'abc' gives 3, while a
        // null string or any other type gives -1.
        return m_value.getDataType() == AttributeType.STRING && !m_value.isNull() ? m_value.getString().length()
                : -1;
    }

    @Override
    public CoordSys getValueCSys()
    {
        // Only a non-null geometry constant carries a coordinate system; every other constant
        // answers null.
        if (m_value.getDataType() == AttributeType.FEATURE_GEOMETRY && !m_value.isNull())
        {
            final IFeatureGeometry geometry = m_value.getFeatureGeometry();
            return geometry.getCoordSys();
        }
        return null;
    }

    @Override
    public ExpressionType getExpressionType()
    {
        return ExpressionType.CONSTANT;
    }

    @Override
    public void setFeature(IFeature feature)
    {
        // a constant reads nothing from the feature
    }

    @Override
    public void evaluate(AllType result)
    {
        // Writes the stored constant into the caller's result holder, so the same literal can be
        // evaluated any number of times.
        result.setValue(m_value, false);
    }

    @Override
    protected boolean isSameNode(AbstractExpression other)
    {
        // Objects.equals lets two untyped NULL literals, whose types are both null, match each
        // other.
        return java.util.Objects.equals(getValueType(), other.getValueType()) && super.isSameNode(other);
    }

    @Override
    protected String getDisplayName()
    {
        // The null check comes first because a NULL literal may have no data type, and the
        // isNumeric call below would then have nothing to call on.
        if (m_value.isNull())
        {
            return "NULL";
        }
        if (m_value.getDataType() == AttributeType.STRING)
        {
            // Embedded quotes are doubled, so O'Brien displays as 'O''Brien', which is the same
            // escape the parser's tokenizer reads back.
            return "'" + m_value.getString().replace("'", "''") + "'";
        }
        if (m_value.getDataType().isNumeric() || m_value.getDataType() == AttributeType.BOOLEAN)
        {
            return MapInfoSqlTypeConverter.toString(m_value);
        }
        if (m_value.getDataType().isDateType())
        {
            // The type name becomes the prefix with underscores turned into spaces, so a DATE_TIME
            // constant shows as DATE TIME followed by its ISO 8601 text in quotes.
            return m_value.getDataType().name().replace('_', ' ') + " '" + MapInfoSqlTypeConverter.toString(m_value)
                    + "'";
        }
        return String.valueOf(m_value);
    }
}
