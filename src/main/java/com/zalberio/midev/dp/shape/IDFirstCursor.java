/*
 * Builds attribute-only features from a sequence of record IDs, passing each ID with a null
 * geometry to a feature builder and skipping IDs for which the builder returns null. The
 * constructor refuses attribute sets that include a default geometry. It then pre-fetches the
 * first feature, so hasNext() only checks the look-ahead slot that next() refills. The cursor
 * moves forward only. dispose() closes only the builder, because the ID source is a plain
 * Iterator.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.util.CursorSupport;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;

final class IDFirstCursor implements ICursor {

    private final CursorSupport m_cursorSupport;
    private final Iterator<Integer> m_idIterator;
    private final IFeatureBuilder m_featureBuilder;
    private IFeature m_nextFeature;

    @SuppressWarnings("resource")
    public IDFirstCursor(Iterator<Integer> idIterator, IFeatureBuilder featureBuilder) {
        m_idIterator = idIterator;
        m_featureBuilder = featureBuilder;
        m_cursorSupport = new CursorSupport(this);

        // This check runs before the first pre-fetch, so no feature is built when a geometry is
        // requested; _next() can only ever pass null as the geometry.
        if(FeatureUtilities.getDefaultGeometryName(featureBuilder.getAttributeDefinitions()) != null) {
            throw new UnsupportedOperationException("This cursor is currently unsupported if a geometry is requested.");
        }
        m_nextFeature = _next();
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_featureBuilder.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        return m_nextFeature != null;
    }

    @Override
    public IFeature next() {
        m_cursorSupport.assertNotDisposed();
        if (!hasNext())
            throw new NoSuchElementException();
        IFeature result = m_nextFeature;
        // Refilling the slot may consume several IDs if the builder returns null for some of them.
        m_nextFeature = _next();
        return result;
    }

    private IFeature _next() {
        IFeature result = null;
        while (m_idIterator.hasNext() && result == null) {
            // Unboxing the Integer here means a null element in the ID iterator throws
            // NullPointerException.
            final int id = m_idIterator.next();
            result = m_featureBuilder.build(id, null);
        }
        return result;
    }

    @Override
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void rewind() {
        m_cursorSupport.assertRewindable();
    }

    @Override
    public void dispose() {
        // The ID iterator has no close method, so the builder is the only resource released.
        IOUtils.closeQuietly(m_featureBuilder);
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    @Override
    public boolean isTransient() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void remove() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }
}
