/*
 * Holds a parsed MISQL query as an immutable value. It is built only through the search factories,
 * where each shorter overload passes null for the parts it leaves out and delegates down to the
 * seven-argument one. It reports MISqlLanguage as its language. Equality and hashing cover all
 * seven parts, so two searches with equal clauses are equal and hash alike.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ISearch;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A MISQL search: a select list of expressions, a where clause, an order-by list, a group-by
 * list with its having clause, and a limit and an offset. Every part but the select list may be
 * left out (null).
 */
public final class MISqlSearch implements ISearch
{
    private final List<ColumnSpecification> m_selectList;

    private final IExpression m_whereClause;

    private final List<OrderBySpecification> m_orderByClause;

    private final List<IExpression> m_groupByClause;

    private final IExpression m_havingClause;

    /**
     * Boxed so that null can mean no limit at all, as distinct from any number.
     */
    private final Integer m_limit;

    /**
     * Boxed like the limit, so null means no offset was given.
     */
    private final Integer m_offset;

    private MISqlSearch(List<ColumnSpecification> selectList, IExpression whereClause,
            List<OrderBySpecification> orderByClause, List<IExpression> groupByClause, IExpression havingClause,
            Integer limit, Integer offset)
    {
        // Wrapping throws NullPointerException for a null select list, so unlike the other parts
        // it is required. The view is read-only, but it still reflects later changes to the
        // caller's list. The order-by and group-by lists are kept as given, without a wrapper.
        m_selectList = Collections.unmodifiableList(selectList);
        m_whereClause = whereClause;
        m_orderByClause = orderByClause;
        m_groupByClause = groupByClause;
        m_havingClause = havingClause;
        m_limit = limit;
        m_offset = offset;
    }

    /**
     * Select-only search: the where, order-by, group-by and having clauses, the limit and the
     * offset are all null.
     */
    public static MISqlSearch search(List<ColumnSpecification> selectList)
    {
        return search(selectList, null);
    }

    public static MISqlSearch search(List<ColumnSpecification> selectList, IExpression whereClause)
    {
        return search(selectList, whereClause, null);
    }

    public static MISqlSearch search(List<ColumnSpecification> selectList, IExpression whereClause,
            List<OrderBySpecification> orderByClause)
    {
        // Group-by, having, limit and offset are all null here.
        return search(selectList, whereClause, orderByClause, null, null, null, null);
    }

    public static MISqlSearch search(List<ColumnSpecification> selectList, IExpression whereClause,
            List<OrderBySpecification> orderByClause, List<IExpression> groupByClause, IExpression havingClause,
            Integer limit, Integer offset)
    {
        // The single place where instances are created, since the constructor is private.
        return new MISqlSearch(selectList, whereClause, orderByClause, groupByClause, havingClause, limit, offset);
    }

    @Override
    public ILanguage getLanguage()
    {
        return MISqlLanguage.getInstance();
    }

    public List<ColumnSpecification> getSelectList()
    {
        return m_selectList;
    }

    public IExpression getWhereClause()
    {
        return m_whereClause;
    }

    public List<OrderBySpecification> getOrderByClause()
    {
        return m_orderByClause;
    }

    public List<IExpression> getGroupByClause()
    {
        return m_groupByClause;
    }

    public IExpression getHavingClause()
    {
        return m_havingClause;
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
        // Compares exact classes; because the class is final, this gives the same answer as an
        // instanceof test.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final MISqlSearch other = (MISqlSearch) obj;
        // The select list is compared directly because the constructor rejects null for it. Every
        // other part goes through Objects.equals, which treats two nulls as equal, so two searches
        // that both omit a where clause can still be equal.
        return m_selectList.equals(other.m_selectList) && Objects.equals(m_whereClause, other.m_whereClause)
                && Objects.equals(m_orderByClause, other.m_orderByClause)
                && Objects.equals(m_groupByClause, other.m_groupByClause)
                && Objects.equals(m_havingClause, other.m_havingClause) && Objects.equals(m_limit, other.m_limit)
                && Objects.equals(m_offset, other.m_offset);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same seven parts that equals compares, so equal searches give equal hash
        // codes.
        return Objects.hash(m_selectList, m_whereClause, m_orderByClause, m_groupByClause, m_havingClause, m_limit,
                m_offset);
    }
}
