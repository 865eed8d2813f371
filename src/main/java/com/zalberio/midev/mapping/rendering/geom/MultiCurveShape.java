/*
 * Presents a multi curve as a Shape whose points are produced only when a path iterator is
 * requested. Each call to getPathIterator builds a new MultiCurvePathIterator that uses the
 * mutator held by the superclass, wrapped in a TransformingPathIterator only when a non-identity
 * affine transform is given.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * MultiCurveShape.
 *
 */
class MultiCurveShape extends AbstractGeometryShape {

    private final IMultiCurve m_multiCurve;

    /**
     * Constructor.
     *
     * @param multiCurve
     * @param mutator
     */
    public MultiCurveShape(final IMultiCurve multiCurve, final IDirectPositionMutator mutator) {
        super(mutator);

        ArgumentValidator.assertNotNullReference("multiCurve", multiCurve);

        m_multiCurve = multiCurve;
    }

    /**
     * @see com.zalberio.midev.mapping.rendering.geom.AbstractGeometryShape#getPathIterator(java.awt.geom.AffineTransform)
     * @return returns a path iterator for multi curve
     */
    @Override
	public PathIterator getPathIterator(final AffineTransform at) {
        // A fresh iterator on every call, so several iterations over the same shape do not disturb
        // one another.
        PathIterator pi = new MultiCurvePathIterator(m_multiCurve, getMutator());
		// A null or identity transform skips the wrapper, avoiding an extra transform call for
		// every segment.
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
        // The envelope comes from the multi curve itself, not from points passed through the
        // mutator.
        return m_multiCurve.getEnvelope();
    }
}
