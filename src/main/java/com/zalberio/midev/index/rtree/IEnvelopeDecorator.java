package com.zalberio.midev.index.rtree;

import com.zalberio.midev.geometry.Envelope;

/**
 * Gives the envelope under which an object is indexed.
 */
public interface IEnvelopeDecorator<T>
{
    Envelope getEnvelope(T data);
}
