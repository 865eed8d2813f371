/*
 * Pairs a query attribute with the aggregating operation applied to it. Equality and hashing take
 * in both the base attribute and the operation, so the same attribute under SUM and under MAX are
 * different entries.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.filter.QueryAttribute;

import java.util.Objects;

/**
 * An attribute of an aggregating select list: an attribute, an optional alias and the
 * aggregating operation applied to it.
 */
public final class AggregatingQueryAttribute extends QueryAttribute
{
    private final AggregatingOperation m_aggregatingOperation;

    public AggregatingQueryAttribute(String attributeName, AggregatingOperation aggregatingOperation)
    {
        // Without an alias; the base class receives null for it.
        this(attributeName, null, aggregatingOperation);
    }

    public AggregatingQueryAttribute(String attributeName, String alias, AggregatingOperation aggregatingOperation)
    {
        super(attributeName, alias);
        // A null operation is accepted here: equals compares it by identity and Objects.hash takes
        // null.
        m_aggregatingOperation = aggregatingOperation;
    }

    public AggregatingOperation getAggregatingOperation()
    {
        return m_aggregatingOperation;
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj) && m_aggregatingOperation == ((AggregatingQueryAttribute) obj).m_aggregatingOperation;
    }

    @Override
    public int hashCode()
    {
        // Combines the base hash with the operation, matching equals, which compares both.
        return Objects.hash(super.hashCode(), m_aggregatingOperation);
    }

    @Override
    public String toString()
    {
        return m_aggregatingOperation + "(" + super.toString() + ")";
    }
}
