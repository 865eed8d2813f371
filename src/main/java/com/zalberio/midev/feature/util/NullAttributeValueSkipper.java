package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;

import java.util.NoSuchElementException;

/**
 * Passes on the features of an iterator whose attribute at a given index is not null.
 */
public class NullAttributeValueSkipper implements IFeatureIterator {

    private final IFeatureIterator m_source;
    private final int m_index;
    /**
     * The next feature to give, found by hasNext; the source is not read again until it is given.
     */
    private IFeature m_next;

    public NullAttributeValueSkipper(IFeatureIterator source, int index) {
        m_source = source;
        m_index = index;
    }

    @Override
    public boolean hasNext() {
        // Features whose attribute is null are read and dropped. When the source runs out, m_next
        // stays null.
        while (m_next == null && m_source.hasNext()) {
            IFeature feature = m_source.next();
            if (!feature.isNull(m_index)) {
                m_next = feature;
            }
        }
        // Calling hasNext again reads no further, because m_next is kept until next() hands it
        // out.
        return m_next != null;
    }

    @Override
    public IFeature next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        IFeature feature = m_next;
        m_next = null;
        return feature;
    }

    @Override
    public boolean isTransient() {
        return m_source.isTransient();
    }

    @Override
    public void dispose() {
        m_source.dispose();
    }

    @Override
    public boolean isDisposed() {
        // The disposed state is the source's, because dispose passes straight through.
        return m_source.isDisposed();
    }
}
