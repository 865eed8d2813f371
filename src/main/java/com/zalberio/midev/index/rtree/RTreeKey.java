package com.zalberio.midev.index.rtree;

import com.zalberio.midev.geometry.Envelope;

/**
 * An object kept in an R-tree with the envelope it is indexed under.
 */
public final class RTreeKey<T>
{
    private final Envelope m_envelope;

    private final T m_data;

    public RTreeKey(Envelope envelope, T data)
    {
        // Neither argument is checked. The given envelope reference is kept as it is, not copied.
        m_envelope = envelope;
        m_data = data;
    }

    public Envelope getEnvelope()
    {
        return m_envelope;
    }

    public T getData()
    {
        return m_data;
    }
}
