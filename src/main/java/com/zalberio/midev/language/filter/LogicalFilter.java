/*
 * Joins a LogicalOperator with a list of operand filters, which may themselves be LogicalFilters,
 * so filters form a tree. isSpatial searches the operands recursively, so a tree is spatial when
 * any of its leaves is.
 */
package com.zalberio.midev.language.filter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Combines filters with AND or OR, or negates one with NOT.
 */
public final class LogicalFilter implements IFilter
{
    private final LogicalOperator m_logicalOperator;

    private final List<IFilter> m_operands;

    public LogicalFilter(LogicalOperator logicalOperator, List<IFilter> operands)
    {
        m_logicalOperator = logicalOperator;
        m_operands = operands;
    }

    /**
     * @return true when any operand is spatial.
     */
    @Override
    public boolean isSpatial()
    {
        // Null operands are skipped rather than dereferenced.
        for (IFilter operand : m_operands)
        {
            if (operand != null && operand.isSpatial())
            {
                return true;
            }
        }
        // An empty operand list, or one holding only null and non-spatial operands, is not
        // spatial.
        return false;
    }

    public static LogicalFilter andFilter(IFilter... operands)
    {
        // Arrays.asList gives a fixed-size list backed by the varargs array; andFilter(a, b)
        // yields AND over [a, b].
        return new LogicalFilter(LogicalOperator.AND, Arrays.asList(operands));
    }

    public static LogicalFilter orFilter(IFilter... operands)
    {
        return new LogicalFilter(LogicalOperator.OR, Arrays.asList(operands));
    }

    public LogicalOperator getLogicalOperator()
    {
        return m_logicalOperator;
    }

    public List<IFilter> getOperands()
    {
        return m_operands;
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
        final LogicalFilter other = (LogicalFilter) obj;
        // Operand order counts: AND(a, b) and AND(b, a) are unequal.
        return Objects.equals(m_logicalOperator, other.m_logicalOperator) && Objects.equals(m_operands, other.m_operands);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_logicalOperator, m_operands);
    }

    @Override
    public String toString()
    {
        return "LogicalFilter{" + "logicalOperator=" + m_logicalOperator + ", " + "operands=" + m_operands + "}";
    }
}
