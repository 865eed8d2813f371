/*
 * Pairs an order-by expression with its sort direction as an immutable value with value equality,
 * hashing and a debug text, so order-by lists can be compared element by element.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.util.OrderByDirection;
import java.util.Objects;

/**
 * A term of a MISQL order-by list: an expression and a direction.
 */
public final class OrderBySpecification
{
    private final IExpression m_expression;

    private final OrderByDirection m_direction;

    public OrderBySpecification(IExpression expression, OrderByDirection direction)
    {
        m_expression = expression;
        m_direction = direction;
    }

    public IExpression getExpression()
    {
        return m_expression;
    }

    public OrderByDirection getDirection()
    {
        return m_direction;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Requires an exact class match; both fields are compared through Objects.equals, so a
        // term with a null expression or direction still compares without error.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final OrderBySpecification other = (OrderBySpecification) obj;
        return Objects.equals(m_expression, other.m_expression) && Objects.equals(m_direction, other.m_direction);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal terms give equal hash codes.
        return Objects.hash(m_expression, m_direction);
    }

    @Override
    public String toString()
    {
        return "OrderBySpecification{" + "expression=" + m_expression + ", " + "direction=" + m_direction + "}";
    }
}
