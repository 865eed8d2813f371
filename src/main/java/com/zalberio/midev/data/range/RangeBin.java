package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * A range with what is given to the values in it (a style, label properties...) and whether it is shown.
 */
public class RangeBin<T> extends Range
{
    /**
     * The style can be replaced later; the visibility is fixed at construction.
     */
    private T m_style;

    private final boolean m_visible;

    /**
     * Gives no style and a visible bin.
     */
    public RangeBin(IAttributeValue lowerBound, IAttributeValue upperBound)
    {
        this(lowerBound, upperBound, null);
    }

    public RangeBin(IAttributeValue lowerBound, IAttributeValue upperBound, T style)
    {
        this(lowerBound, upperBound, style, true);
    }

    public RangeBin(IAttributeValue lowerBound, IAttributeValue upperBound, T style, boolean visible)
    {
        super(lowerBound, upperBound);
        m_style = style;
        m_visible = visible;
    }

    public T getStyle()
    {
        return m_style;
    }

    public void setStyle(T style)
    {
        m_style = style;
    }

    public boolean isVisible()
    {
        return m_visible;
    }
}
