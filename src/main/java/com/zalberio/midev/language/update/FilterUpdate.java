/*
 * Pairs a map of attribute names to new values with the filter that selects the features to
 * change, as an IUpdate value object. Both are stored by reference with no null checks, and
 * equality, hashing and the text form use only these two fields.
 */
package com.zalberio.midev.language.update;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.filter.IFilter;
import java.util.Map;
import java.util.Objects;

/**
 * Sets attributes to values in every feature a filter accepts.
 */
public final class FilterUpdate implements IUpdate
{
    /**
     * The caller's map is kept itself, not a copy, so later changes to it show through
     * getUpdateMap and change the results of equals and hashCode.
     */
    private final Map<String, IAttributeValue> m_updateMap;

    private final IFilter m_filter;

    public FilterUpdate(Map<String, IAttributeValue> updateMap, IFilter filter)
    {
        m_updateMap = updateMap;
        m_filter = filter;
    }

    public Map<String, IAttributeValue> getUpdateMap()
    {
        return m_updateMap;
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
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final FilterUpdate other = (FilterUpdate) obj;
        // Map equality compares entries whatever the map implementation or iteration order.
        return Objects.equals(m_updateMap, other.m_updateMap) && Objects.equals(m_filter, other.m_filter);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_updateMap, m_filter);
    }

    @Override
    public String toString()
    {
        return "FilterUpdate{" + "updateMap=" + m_updateMap + ", " + "filter=" + m_filter + "}";
    }
}
