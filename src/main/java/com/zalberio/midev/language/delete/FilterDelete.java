/*
 * Holds the filter that picks which features a delete removes, as an immutable value: equals,
 * hashCode and toString all derive from that single filter, so two deletes built from equal
 * filters compare equal and hash alike.
 */
package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.filter.IFilter;
import java.util.Objects;

/**
 * Deletes the features a filter accepts.
 */
public final class FilterDelete implements IDelete
{
    private final IFilter m_filter;

    public FilterDelete(IFilter filter)
    {
        m_filter = filter;
    }

    public IFilter getFilter()
    {
        return m_filter;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The exact-class test keeps equality symmetric; through Objects.equals a null filter
        // equals only another null filter.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final FilterDelete other = (FilterDelete) obj;
        return Objects.equals(m_filter, other.m_filter);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_filter);
    }

    @Override
    public String toString()
    {
        return "FilterDelete{" + "filter=" + m_filter + "}";
    }
}
