package com.zalberio.midev.util;

import com.zalberio.midev.geometry.Envelope;

import java.util.Objects;

/**
 * What a table's legend was built for: the description column and the view. Equal keys can share
 * one cached legend.
 */
public final class LegendMetadataKey
{
    private final String m_descriptionColumn;

    private final Envelope m_view;

    public LegendMetadataKey(final String descriptionColumn, final Envelope view)
    {
        m_descriptionColumn = descriptionColumn;
        m_view = view;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof LegendMetadataKey))
        {
            return false;
        }
        final LegendMetadataKey other = (LegendMetadataKey) obj;
        // Objects.equals lets either part be null; two keys with null columns and equal views are
        // equal.
        return Objects.equals(m_descriptionColumn, other.m_descriptionColumn) && Objects.equals(m_view, other.m_view);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, so equal keys always share a hash code.
        return Objects.hash(m_descriptionColumn, m_view);
    }
}
