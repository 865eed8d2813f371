package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.IStyle;

import java.io.Serializable;

/**
 * Stores the styles and legend row override for the All-Others category.
 */
public final class AllOthers implements Serializable
{

    /** The 'All-Others' style. */
    private final IStyle m_style;

    /** The 'All-Others' legend row override. */
    private final LegendRowOverride m_legendRowOverride;

//---------------------------------------------------------------------------------------------------------------------
//-----------------------------------------------------CONSTRUCTORS----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Creates an instance of AllOthers.
     * @param style the style for All-Others. May be <code>null</code>.
     * @param legendRowOverride the legend row override for All-Others. May be <code>null</code>.
     */
    public AllOthers(final IStyle style, final LegendRowOverride legendRowOverride)
    {
        m_style = style;
        m_legendRowOverride = legendRowOverride;
    }

//---------------------------------------------------------------------------------------------------------------------
//------------------------------------------------ACCESSOR METHODS-----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the style for All-Others.
     * @return the style for All-Others. May be <code>null</code>.
     */
    public IStyle getStyle()
    {
        return m_style;
    }

    /**
     * Returns the legend row override for All-Others.
     * @return the legend row override for All-Others. May be <code>null</code>.
     */
    public LegendRowOverride getLegendRowOverride()
    {
        return m_legendRowOverride;
    }

    /**
     * Returns a copy of this AllOthers object.
     * @return a copy of this AllOthers object
     */
    public AllOthers getCopy()
    {
        // The style and override are copied deeply, so changing the copy never affects this
        // instance; null fields stay null.
        final IStyle style = m_style == null ? null : m_style.getCopy();
        final LegendRowOverride override = m_legendRowOverride == null ? null : m_legendRowOverride.getCopy();
        return new AllOthers(style, override);
    }

//---------------------------------------------------------------------------------------------------------------------
//---------------------------------------------OBJECT-BASED METHODS----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /** 
     * {@inheritDoc} 
     */
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Classes are compared with getClass, not instanceof; this is safe because the class is
        // final.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final AllOthers allOthers = (AllOthers)o;

        if (m_legendRowOverride != null ? !m_legendRowOverride.equals(allOthers.m_legendRowOverride)
                                        : allOthers.m_legendRowOverride != null)
        {
            return false;
        }
        if (m_style != null ? !m_style.equals(allOthers.m_style) : allOthers.m_style != null)
        {
            return false;
        }

        return true;
    }

    /** 
     * {@inheritDoc} 
     */
    public int hashCode()
    {
        // This is the usual 31-multiplier combination; null fields add 0, which matches equals
        // treating two nulls as equal.
        int result = m_style != null ? m_style.hashCode() : 0;
        result = 31 * result + (m_legendRowOverride != null ? m_legendRowOverride.hashCode() : 0);
        return result;
    }
}
