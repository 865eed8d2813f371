/*
 * Turns a stream of shape geometries into features one at a time: each geometry's ID and geometry
 * go to a feature builder, and any geometry for which the builder returns null is skipped. The
 * cursor reads one feature ahead. The constructor and every next() call refill m_nextFeature, so
 * hasNext() only has to check that slot. It moves forward only: previous() and remove() throw
 * UnsupportedOperationException. dispose() closes the builder and the geometry iterator, then
 * marks the shared CursorSupport as disposed.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.CursorSupport;

import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;

final class GeometryFirstCursor implements ICursor {

    private final CursorSupport m_cursorSupport;
    private final ICloseableIterator<ShapeGeometry> m_geomIterator;
    private final IFeatureBuilder m_featureBuilder;
    /**
     * Look-ahead slot. Null means the iterator is used up, because _next() returns null only when
     * no remaining geometry produced a feature.
     */
    private IFeature m_nextFeature;

    @SuppressWarnings("resource")
    public GeometryFirstCursor(ICloseableIterator<ShapeGeometry> geomIterator, IFeatureBuilder featureBuilder) {
        m_geomIterator = geomIterator;
        m_featureBuilder = featureBuilder;
        m_cursorSupport = new CursorSupport(this);
        // The first geometries are read here, during construction, before any hasNext() call.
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
        // The slot is read before it is refilled, because _next() advances the iterator and
        // overwrites it.
        IFeature result = m_nextFeature;
        m_nextFeature = _next();
        return result;
    }

    /**
     * Keeps pulling geometries until the builder returns a feature. For example, if the builder
     * returns null for the first two geometries and a feature for the third, one call consumes
     * three geometries.
     */
    private IFeature _next() {
        IFeature result = null;
        while (m_geomIterator.hasNext() && result == null) {
            final ShapeGeometry geometry = m_geomIterator.next();
            result = m_featureBuilder.build(geometry.getID(), geometry.getGeometry());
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
        IOUtils.closeQuietly(m_featureBuilder);
        IOUtils.closeQuietly(m_geomIterator);
        // The flag is set only after both close calls, which swallow any exception, so the cursor
        // is marked disposed even if a close fails.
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
