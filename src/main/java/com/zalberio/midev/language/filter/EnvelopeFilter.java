/*
 * Describes the spatial test of a named geometry attribute against a search envelope, as an
 * immutable value object that reports itself spatial. Equality and hash use both the attribute
 * name and the envelope, so the same envelope applied to two geometry attributes gives two
 * distinct filters.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.geometry.Envelope;
import java.util.Objects;

/**
 * Selects the features whose geometry envelope intersects a search envelope.
 */
public final class EnvelopeFilter implements IFilter
{
    private final String m_geometryAttributeName;

    /**
     * Unlike DistanceFilter, this carries no distance or type: the envelope is used as given.
     */
    private final Envelope m_searchEnvelope;

    public EnvelopeFilter(String geometryAttributeName, Envelope searchEnvelope)
    {
        m_geometryAttributeName = geometryAttributeName;
        m_searchEnvelope = searchEnvelope;
    }

    /**
     * True, because the test works on geometry.
     */
    @Override
    public boolean isSpatial()
    {
        return true;
    }

    public String getGeometryAttributeName()
    {
        return m_geometryAttributeName;
    }

    public Envelope getSearchEnvelope()
    {
        return m_searchEnvelope;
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
        final EnvelopeFilter other = (EnvelopeFilter) obj;
        return Objects.equals(m_geometryAttributeName, other.m_geometryAttributeName) && Objects.equals(m_searchEnvelope, other.m_searchEnvelope);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_geometryAttributeName, m_searchEnvelope);
    }

    @Override
    public String toString()
    {
        return "EnvelopeFilter{" + "geometryAttributeName=" + m_geometryAttributeName + ", " + "searchEnvelope=" + m_searchEnvelope + "}";
    }
}
