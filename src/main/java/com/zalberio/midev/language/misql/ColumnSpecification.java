/*
 * Pairs an expression with an optional alias for one column of a MISQL select list. Neither field
 * changes after construction, and two specifications are equal when their expressions are equal
 * and their aliases are equal or both null.
 */
package com.zalberio.midev.language.misql;

import java.util.Objects;

/**
 * A column of a MISQL select list: an expression and an optional alias.
 */
public final class ColumnSpecification
{
    private final IExpression m_expression;

    /**
     * Null when the column has no alias, as the one-argument constructor sets it.
     */
    private final String m_alias;

    public ColumnSpecification(IExpression expression, String alias)
    {
        m_expression = expression;
        m_alias = alias;
    }

    public ColumnSpecification(IExpression expression)
    {
        this(expression, null);
    }

    public IExpression getExpression()
    {
        return m_expression;
    }

    public String getAlias()
    {
        return m_alias;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final ColumnSpecification other = (ColumnSpecification) obj;
        // Expression equality is the expression's own equals, which for AbstractExpression trees
        // is a deep comparison of the children.
        return Objects.equals(m_expression, other.m_expression) && Objects.equals(m_alias, other.m_alias);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_expression, m_alias);
    }

    @Override
    public String toString()
    {
        return "ColumnSpecification{" + "expression=" + m_expression + ", " + "alias=" + m_alias + "}";
    }
}
