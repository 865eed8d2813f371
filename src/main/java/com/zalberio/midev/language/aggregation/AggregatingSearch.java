package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * The AggregatingSearch represents a search for aggregated query results.<br>
 *
 */
@PublicAPI
public final class AggregatingSearch implements ISearch {
    private AggregatingSelectList m_aggregatingSelectList;
    private IFilter m_filter;
    private String m_orderByAttributeName;
    private OrderByDirection m_orderByDirection = OrderByDirection.ASCENDING;
    private Integer m_limit;
    private Integer m_offset;
    private Double m_scale;

    /**
     * Create a new empty aggregating search
     */
    @PrivateAPI
    public AggregatingSearch() {
        // Delegates down the chain to the full constructor, so every constructor gets the same
        // copying and validation.
        this(null);
    }

    /**
     * Create a new aggregating search with nothing but a select list.
     *
     * @param attributes attributes to be returned
     */
    @PrivateAPI
    public AggregatingSearch(AggregatingSelectList attributes) {
        this(attributes, null);
    }

    /**
     * Create a new aggregating search with a select list and a filter.
     *
     * @param attributes attributes to return
     * @param filter     filter to apply
     */
    @PrivateAPI
    public AggregatingSearch(AggregatingSelectList attributes, IFilter filter) {
        this(attributes, filter, null, null, null, null, null);
    }

    /**
     * Create a new aggregating search.
     *
     * @param attributes           attributes to return
     * @param filter               a filter to apply to the search
     * @param orderByAttributeName optional attribute to order the results
     * @param orderByDirection     sort direction ascending or descending
     */
    @PrivateAPI
    public AggregatingSearch(AggregatingSelectList attributes, IFilter filter,
                             String orderByAttributeName, OrderByDirection orderByDirection) {
        this(attributes, filter, orderByAttributeName, orderByDirection, null, null, null);
    }

    /**
     * Create a new search.
     *
     * @param attributes           attributes to return
     * @param filter               an optional filter
     * @param orderByAttributeName an optional attribute to order the results
     * @param orderByDirection     sort direction ascending or descending
     * @param limit                the maximum number of rows to return
     * @param offset               the starting row to return from
     */
    @PrivateAPI
    public AggregatingSearch(AggregatingSelectList attributes, IFilter filter,
                             String orderByAttributeName, OrderByDirection orderByDirection,
                             Integer limit, Integer offset) {
        this(attributes, filter, orderByAttributeName, orderByDirection, limit, offset, null);
    }

    /**
     * Create a new aggregating search.
     *
     * @param attributes           attributes to return
     * @param filter               an optional filter to apply the search
     * @param orderByAttributeName an optional attribute to order by
     * @param orderByDirection     optional order by direction.  ascending or descending
     * @param limit                optional limit of number of records to return
     * @param offset               optional starting row number
     * @param scale                scale at which to compute the search
     */
    @PrivateAPI
    public AggregatingSearch(AggregatingSelectList attributes, IFilter filter,
                             String orderByAttributeName, OrderByDirection orderByDirection,
                             Integer limit, Integer offset, Double scale) {
        // The select list is always a fresh instance, so later changes to the caller's list never
        // reach this search, and a null list yields an empty one rather than null.
        m_aggregatingSelectList = new AggregatingSelectList();

        if (attributes != null) {
            // addAll copies each attribute by name, alias and operation instead of sharing the
            // caller's attribute objects.
            m_aggregatingSelectList.addAll(attributes);
        }

        m_filter = filter;
        m_orderByAttributeName = orderByAttributeName;

        // A null direction keeps the ascending default, so getOrderByDirection never returns null.
        if (orderByDirection != null) {
            m_orderByDirection = orderByDirection;
        }

        // Limit and offset are checked before any of them is stored; a negative value fails
        // validation and leaves the search unbuilt. Zero is allowed for both.
        if (limit != null) {
            ArgumentValidator.assertNotOutOfRangeMinimum("limit", limit.intValue(), 0.0);
        }

        if (offset != null) {
            ArgumentValidator.assertNotOutOfRangeMinimum("offset", offset.intValue(), 0.0);
        }

        // Scale may be null, meaning no scale; when given it must not be below zero.
        if (scale != null) {
            ArgumentValidator.assertNotOutOfRangeMinimum("scale", scale, 0.0);
        }

        m_limit = limit;
        m_offset = offset;
        m_scale = scale;
    }

    @Override
    public ILanguage getLanguage() {
        return AggregationLanguage.getInstance();
    }

    /**
     * Get a list of attributes to be returned by the search.
     *
     * @return the select list
     */
    public AggregatingSelectList getSelectList() {
        return m_aggregatingSelectList;
    }

    /**
     * Get the filter applied to the search.
     *
     * @return filter if present, null otherwise
     */
    public IFilter getFilter() {
        return m_filter;
    }

    /**
     * Get the maximum number of rows that should be returned.
     *
     * @return number or null if no limit set
     */
    public Integer getLimit() {
        return m_limit;
    }

    /**
     * Get the row from which to begin returning records.
     *
     * @return offset or null
     */
    public Integer getOffset() {
        return m_offset;
    }

    /**
     * Get the scale at which to evaluate the search.
     *
     * @return scale value or null
     */
    public Double getScale() {
        return m_scale;
    }

    /**
     * Set the filter to be applied to the search.
     *
     * @param value a filter
     */
    @PrivateAPI
    public void setFilter(IFilter value) {
        m_filter = value;
    }

    /**
     * Get the name of the attribute by which the records are ordered.
     *
     * @return attribute name or null if not set
     */
    public String getOrderByAttributeName() {
        return m_orderByAttributeName;
    }

    /**
     * Get the direction to order the results.
     *
     * @return ascending or descending (default is ascending)
     */
    public OrderByDirection getOrderByDirection() {
        return m_orderByDirection;
    }

    /**
     * Create a search that counts all rows.
     *
     * @return a search selecting COUNT_ALL of "*"
     */
    @PrivateAPI
    public static AggregatingSearch createRowCountSearch() {
        // Uses the empty constructor so the row count search starts with an empty list, no filter
        // and ascending order, then adds a single COUNT_ALL over "*".
        AggregatingSearch search = new AggregatingSearch();
        search.getSelectList().add(new AggregatingQueryAttribute("*", AggregatingOperation.COUNT_ALL));
        return search;
    }

    @Override
    @PrivateAPI
    public String toString() {
        return "AggregatingSearch{" +
                m_aggregatingSelectList +
                ", filter=" + m_filter +
                ", orderByAttributeName=" + m_orderByAttributeName +
                ", orderByDirection=" + m_orderByDirection +
                ", limit=" + m_limit +
                ", offset=" + m_offset +
                ", scale=" + m_scale +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        AggregatingSearch that = (AggregatingSearch) o;

        // Select lists compare by order and element, so the same attributes in a different order
        // make two searches unequal.
        if (!Objects.equals(m_aggregatingSelectList, that.m_aggregatingSelectList)) return false;
        if (!Objects.equals(m_filter, that.m_filter)) return false;
        if (!Objects.equals(m_orderByAttributeName, that.m_orderByAttributeName)) return false;
        if (!Objects.equals(m_orderByDirection, that.m_orderByDirection)) return false;
        if (!Objects.equals(m_offset, that.m_offset)) return false;
        if (!Objects.equals(m_limit, that.m_limit)) return false;
        //noinspection RedundantIfStatement
        if (!Objects.equals(m_scale, that.m_scale)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual 31 multiplier, matching every field compared in
        // equals; null fields hash as zero.
        int hc = 31 * Objects.hashCode(m_aggregatingSelectList);
        hc = 31 * hc + Objects.hashCode(m_filter);
        hc = 31 * hc + Objects.hashCode(m_orderByAttributeName);
        hc = 31 * hc + Objects.hashCode(m_orderByDirection);
        hc = 31 * hc + Objects.hashCode(m_limit);
        hc = 31 * hc + Objects.hashCode(m_offset);
        hc = 31 * hc + Objects.hashCode(m_scale);
        return hc;
    }
}
