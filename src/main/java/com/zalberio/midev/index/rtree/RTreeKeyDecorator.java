/*
 * Adapts R-tree keys to the envelope-decorator interface by returning each key's own envelope,
 * using one shared instance.
 */
package com.zalberio.midev.index.rtree;

import com.zalberio.midev.geometry.Envelope;

public class RTreeKeyDecorator<T> implements IEnvelopeDecorator<RTreeKey<T>>
{
    /**
     * Raw-typed, so this one stateless instance can be returned for every T.
     */
    private static RTreeKeyDecorator m_singleton = new RTreeKeyDecorator();

    public static <T> RTreeKeyDecorator<T> getInstance()
    {
        return m_singleton;
    }

    private RTreeKeyDecorator()
    {
    }

    @Override
    public Envelope getEnvelope(RTreeKey<T> data)
    {
        return data.getEnvelope();
    }
}
