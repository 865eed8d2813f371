/*
 * Mutable holder for a theme's legend settings: a sort-direction flag, a reference id and an
 * optional custom order list of integers. It offers only plain getters and setters with no
 * validation. The two constants give the direction as strings.
 */
package com.zalberio.midev.xml.mws;

import java.util.List;

/**
 * Manages the legend information for Themes
 */
public final class ThemeLegendProperties
{

    public static final String ASCENDING ="ascending";

    public static final String DESCENDING ="descending";

    private boolean m_isAscending;

    private String m_refId;

    /**
     * Stored and returned as given, without copying, so changes made through either reference show
     * in both.
     */
    private List<Integer> m_customOrderList;

    public boolean isAscending()
    {
        return m_isAscending;
    }

    public void setIsAscending(boolean isAscending)
    {
        this.m_isAscending = isAscending;
    }

    public String getRefId()
    {
        return m_refId;
    }

    public void setRefId(String refId)
    {
        this.m_refId = refId;
    }

    public List<Integer> getCustomOrderList()
    {
        return m_customOrderList;
    }

    public void setCustomOrderList(List<Integer> customOrderList)
    {
        this.m_customOrderList = customOrderList;
    }

}
