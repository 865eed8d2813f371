/*
 * Yields the shape records whose envelopes intersect a search rectangle. It asks the quadtree in
 * the .qix file for candidate record indices, turns each one into a byte offset through the .shx
 * reader, and reads that record from the .shp file through an envelope-intersects filter. Like the
 * cursors, it reads one record ahead, and close() releases all three readers it opened.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dp.index.quadtree.QuadTreeCursor;
import com.zalberio.midev.dp.index.quadtree.QuadTreeEnvelopesIntersectSearch;
import com.zalberio.midev.dp.qix.QIXFile;
import com.zalberio.midev.dp.shape.shp.ShapeEnvelopeIntersectsFilter;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

final class QIXGeometryIterator implements ICloseableIterator<ShapeGeometry> {

    private final QIXFile m_qixFile;
    private final SHXReader m_shxReader;
    private final ShapeReader m_shapeReader;
    private final ShapeEnvelopeIntersectsFilter m_filter;
    private final QuadTreeCursor<Integer> m_indexCursor;
    private ShapeGeometry m_next;

    @SuppressWarnings("resource")
    public QIXGeometryIterator(ShapeFileGroup shapeFileGroup, DoubleRect searchRect) {
        // Each call opens a new channel. newQIXFile() throws IllegalStateException unless hasQIX()
        // or generateQIX() has already set the .qix path on the group.
        m_qixFile = shapeFileGroup.newQIXFile();
        m_shxReader = shapeFileGroup.newSHXReader();
        m_shapeReader = shapeFileGroup.newShapeReader();
        m_filter = new ShapeEnvelopeIntersectsFilter(searchRect);
        // The index search narrows the candidates by node envelopes; the filter passed to read()
        // is the per-record check.
        m_indexCursor = m_qixFile.search(new QuadTreeEnvelopesIntersectSearch(searchRect));
        m_next = _next();
    }

    @Override
    public void close() throws IOException {
        IOUtils.closeQuietly(m_qixFile);
        IOUtils.closeQuietly(m_shxReader);
        IOUtils.closeQuietly(m_shapeReader);
    }

    @Override
    public boolean hasNext() {
        return  m_next != null;
    }


    @Override
    public ShapeGeometry next() {
        ShapeGeometry result = m_next;
        m_next = _next();
        return result;
    }

    private ShapeGeometry _next() {
        ShapeGeometry result = null;
        while (result == null && m_indexCursor.hasNext()) {
            final int id = m_indexCursor.next();
            // index ids are zero-based, shx record numbers one-based
            final long offset = m_shxReader.getOffset(id + 1);
            // A record for which read() returns null, or whose geometry is null, is skipped, and
            // the loop moves on to the next index hit.
            final ShapeGeometry geom = m_shapeReader.read(offset, m_filter);
            if (geom != null && geom.getGeometry() != null) {
                result = geom;
            }
        }
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
