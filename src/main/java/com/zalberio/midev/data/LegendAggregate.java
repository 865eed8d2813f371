package com.zalberio.midev.data;

import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.style.IStyle;

/**
 * One legend entry: a style with the geometry type drawn with it, how many features have it and their description.
 */
public final class LegendAggregate
{
    private final IStyle m_style;

    private final GeometryType m_geometryType;

    /**
     * A long, so counts beyond the int range still fit.
     */
    private final long m_count;

    private final String m_description;

    /**
     * Nothing is checked; all four values are kept as given, nulls included.
     */
    public LegendAggregate(IStyle style, GeometryType geometryType, long count, String description)
    {
        m_style = style;
        m_geometryType = geometryType;
        m_count = count;
        m_description = description;
    }

    public IStyle getStyle()
    {
        return m_style;
    }

    public GeometryType getGeometryType()
    {
        return m_geometryType;
    }

    public long getCount()
    {
        return m_count;
    }

    /**
     * The text shown for this entry.
     */
    public String getDescription()
    {
        return m_description;
    }
}
