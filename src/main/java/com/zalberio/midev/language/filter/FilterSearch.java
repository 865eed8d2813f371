/*
 * Holds one filter-language query: the selected attributes, an optional filter, an optional
 * order-by attribute with its direction, and an optional limit and offset. The filter and the
 * order-by can be replaced after construction, while every other field is fixed. The shorter
 * constructors chain to the six-argument one with nulls, and equals and hashCode compare all six
 * fields.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Objects;

/**
 * A search of the attributes of a select list, for the features a filter accepts, optionally
 * ordered by an attribute and paged by a limit and an offset. A null filter accepts every
 * feature.
 */
public final class FilterSearch implements ISearch
{
    private final SelectList m_selectList;

    /**
     * Not final, because setFilter replaces it. That changes equals and hashCode, so set it before
     * using the search as a hash key.
     */
    private IFilter m_filter;

    /**
     * Not final for the same reason, through setOrderBy.
     */
    private String m_orderBy;

    private final OrderByDirection m_orderByDirection;

    private final Integer m_limit;

    private final Integer m_offset;

    public FilterSearch(String[] attributeNames)
    {
        // Gives no filter, no order-by, ascending direction, and no limit or offset.
        this(new SelectList(attributeNames), null, null);
    }

    public FilterSearch(String[] attributeNames, IFilter filter, String orderBy)
    {
        this(new SelectList(attributeNames), filter, orderBy);
    }

    public FilterSearch(SelectList selectList, IFilter filter, String orderBy)
    {
        this(selectList, filter, orderBy, null, null, null);
    }

    /**
     * @param orderByDirection the direction of the order; null for ascending
     */
    public FilterSearch(SelectList selectList, IFilter filter, String orderBy, OrderByDirection orderByDirection,
            Integer limit, Integer offset)
    {
        m_selectList = selectList;
        m_filter = filter;
        m_orderBy = orderBy;
        // A null direction is stored as ASCENDING, so a search built with null equals one built
        // with ASCENDING.
        m_orderByDirection = orderByDirection == null ? OrderByDirection.ASCENDING : orderByDirection;
        // Limit and offset stay null when not given; the boxed Integer keeps null apart from zero.
        m_limit = limit;
        m_offset = offset;
    }

    /**
     * @return a search of every attribute of every feature.
     */
    public static FilterSearch searchALL()
    {
        // The single "*" entry selects every attribute.
        return new FilterSearch(new String[] {"*"});
    }

    @Override
    public ILanguage getLanguage()
    {
        // Always the shared FilterLanguage instance, the key that a table's filter capabilities
        // are found under.
        return FilterLanguage.getInstance();
    }

    public SelectList getSelectList()
    {
        return m_selectList;
    }

    public IFilter getFilter()
    {
        return m_filter;
    }

    public void setFilter(IFilter filter)
    {
        m_filter = filter;
    }

    /**
     * @return the name of the attribute the features are ordered by, or null.
     */
    public String getOrderBy()
    {
        return m_orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        m_orderBy = orderBy;
    }

    public OrderByDirection getOrderByDirection()
    {
        return m_orderByDirection;
    }

    public Integer getLimit()
    {
        return m_limit;
    }

    public Integer getOffset()
    {
        return m_offset;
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
        final FilterSearch other = (FilterSearch) obj;
        return Objects.equals(m_selectList, other.m_selectList) && Objects.equals(m_filter, other.m_filter)
                && Objects.equals(m_orderBy, other.m_orderBy) && m_orderByDirection == other.m_orderByDirection
                && Objects.equals(m_limit, other.m_limit) && Objects.equals(m_offset, other.m_offset);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_selectList, m_filter, m_orderBy, m_orderByDirection, m_limit, m_offset);
    }

    @Override
    public String toString()
    {
        return "FilterSearch{selectList=" + m_selectList + ", filter=" + m_filter + ", orderBy=" + m_orderBy
                + ", orderByDirection=" + m_orderByDirection + ", limit=" + m_limit + ", offset=" + m_offset + "}";
    }
}
