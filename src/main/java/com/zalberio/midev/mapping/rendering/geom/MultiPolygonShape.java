/*
 * Presents a multi polygon as a Shape whose points are produced only when a path iterator is
 * requested. Each call to getPathIterator builds a new MultiPolygonPathIterator that uses the
 * superclass's mutator, wrapped in a TransformingPathIterator only when a non-identity affine
 * transform is given.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * MultiPolygonShape.
 *
 */
class MultiPolygonShape extends AbstractGeometryShape {
    private final IMultiPolygon m_multiPolygon;

    /**
     * Constructor.
     *
     * @param multiPolygon
     * @param mutator
     */
    public MultiPolygonShape(final IMultiPolygon multiPolygon, final IDirectPositionMutator mutator) {
        super(mutator);
        ArgumentValidator.assertNotNullReference("multiPolygon", multiPolygon);
        m_multiPolygon = multiPolygon;
    }

    /**
     * @see com.zalberio.midev.mapping.rendering.geom.AbstractGeometryShape#getPathIterator(java.awt.geom.AffineTransform)
     * @return path iterator
     */
	@Override
	public PathIterator getPathIterator(final AffineTransform at) {
        // A fresh iterator on every call, so repeated or overlapping iterations over the same
        // shape stay independent.
        PathIterator pi = new MultiPolygonPathIterator(m_multiPolygon, getMutator());
		// A null or identity transform skips the wrapper, saving a transform call for every
		// segment.
		if (null != at && !at.isIdentity()) {
			pi = new TransformingPathIterator(pi, at);
		}
		return pi;
	}

	/**
	 * @see com.zalberio.midev.mapping.rendering.geom.AbstractGeometryShape#getEnvelope()
	 * @return envelope
	 */
	@Override
	protected Envelope getEnvelope() {
        // The envelope comes from the polygon geometry itself, not from points passed through the
        // mutator.
        return m_multiPolygon.getEnvelope();
	}
}
