/*
 * Forwards iteration to another PathIterator and applies an AffineTransform to the coordinates
 * that each currentSegment call writes. The transform is applied in place in the caller's array.
 * Winding rule, isDone and next pass straight through, so the wrapped iterator's order and end are
 * unchanged. A command outside the five PathIterator constants throws MappingRuntimeException.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * Takes a PathIterator (which provides a series of points describing a path),
 * and transforms all the points through a given AffineTransform object.
 * 
 */
class TransformingPathIterator implements PathIterator {
	/**
	 * The wrapped iterator. Its command tells how many points to transform.
	 */
	private PathIterator m_pathIterator;
	/**
	 * The transform is held by reference, so a change made to it later affects the segments read
	 * after that change.
	 */
	private AffineTransform m_xform;

	public TransformingPathIterator(final PathIterator pathIterator, final AffineTransform xform) {
		ArgumentValidator.assertNotNullReference("pathIterator", pathIterator);
		ArgumentValidator.assertNotNullReference("xform", xform);

		m_pathIterator = pathIterator;
		m_xform = xform;
	}

	/**
	 * @see java.awt.geom.PathIterator#getWindingRule()
	 */
	public int getWindingRule() {
		return m_pathIterator.getWindingRule();
	}

	/**
	 * @see java.awt.geom.PathIterator#isDone()
	 */
	public boolean isDone() {
		return m_pathIterator.isDone();
	}

	/**
	 * @see java.awt.geom.PathIterator#next()
	 */
	public void next() {
		m_pathIterator.next();
	}
	
	/**
	 * @see java.awt.geom.PathIterator#currentSegment(double[])
     * 
     * @return command
	 */
	public int currentSegment(final double[] coords) {
		final int command = m_pathIterator.currentSegment(coords);
		// transform
		if (!m_xform.isIdentity()) {
			switch (command) {
			case SEG_MOVETO:
				// AffineTransform counts points, not doubles, so a move-to transforms one x,y
				// pair.
				m_xform.transform(coords, 0, coords, 0, 1);
				break;
			case SEG_LINETO:
				// deliberate fall through
			case SEG_QUADTO:
				m_xform.transform(coords, 0, coords, 0, 2);
				break;
			case SEG_CUBICTO:
				// A cubic carries two control points and an end point, so three pairs, or six
				// doubles, are transformed.
				m_xform.transform(coords, 0, coords, 0, 3);
				break;
			// A close carries no coordinates, so nothing is transformed.
			case SEG_CLOSE:
				break;
			default:
				// The unknown command value is passed along with the message key.
				throw new MappingRuntimeException("MapEx_UnknownPathIteratorCommand", Integer.valueOf(command));
			}
		}
		return command;
	}


	/**
	 * @see java.awt.geom.PathIterator#currentSegment(float[])
     * 
     * @return command
	 */
	public int currentSegment(final float[] coords) {
		// Mirrors the double version through the float overload of AffineTransform.transform.
		final int command = m_pathIterator.currentSegment(coords);
		// transform
		if (!m_xform.isIdentity()) {
			switch (command) {
			case SEG_MOVETO:
				m_xform.transform(coords, 0, coords, 0, 1);
				break;
			case SEG_LINETO:
				// deliberate fall through
			case SEG_QUADTO:
				m_xform.transform(coords, 0, coords, 0, 2);
				break;
			case SEG_CUBICTO:
				m_xform.transform(coords, 0, coords, 0, 3);
				break;
			case SEG_CLOSE:
				break;
			default:
				throw new MappingRuntimeException("MapEx_UnknownPathIteratorCommand", Integer.valueOf(command));
			}
		}
		return command;
	}
}
