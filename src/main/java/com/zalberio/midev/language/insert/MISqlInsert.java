/*
 * Holds one insert written as MISQL: the attribute names and value expressions of a new feature,
 * plus the commit interval. The lists are stored as given rather than copied, so a caller's later
 * edits show through the getters, equality and the text form. Equality and hashing cover all three
 * fields.
 */
package com.zalberio.midev.language.insert;

import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.misql.IExpression;
import java.util.List;
import java.util.Objects;

/**
 * A MISQL insert: the values of the attributes of one new feature, as expressions, committing after each commit interval of features (null for the table's default).
 */
public final class MISqlInsert implements IInsert
{
    private final List<String> m_attributeNames;

    /**
     * Compared through IExpression equals; for AbstractExpression nodes this covers the class, the
     * node and the children.
     */
    private final List<IExpression> m_values;

    /**
     * Null stands for the table's default interval.
     */
    private final Integer m_commitInterval;

    public MISqlInsert(List<String> attributeNames, List<IExpression> values, Integer commitInterval)
    {
        m_attributeNames = attributeNames;
        m_values = values;
        m_commitInterval = commitInterval;
    }

    public List<String> getAttributeNames()
    {
        return m_attributeNames;
    }

    public List<IExpression> getValues()
    {
        return m_values;
    }

    public Integer getCommitInterval()
    {
        return m_commitInterval;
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
        final MISqlInsert other = (MISqlInsert) obj;
        return Objects.equals(m_attributeNames, other.m_attributeNames) && Objects.equals(m_values, other.m_values) && Objects.equals(m_commitInterval, other.m_commitInterval);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeNames, m_values, m_commitInterval);
    }

    @Override
    public String toString()
    {
        // The lists print through their own toString, so each value appears in its expression's
        // text form.
        return "MISqlInsert{" + "attributeNames=" + m_attributeNames + ", " + "values=" + m_values + ", " + "commitInterval=" + m_commitInterval + "}";
    }
}
