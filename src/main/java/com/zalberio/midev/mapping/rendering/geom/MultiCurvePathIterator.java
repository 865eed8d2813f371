/*
 * Walks the curves of a multi curve in order, turning each into a line string and delegating its
 * points to a CurveSegmentPathIterator. Because every new CurveSegmentPathIterator starts on a
 * move-to, each curve becomes a separate subpath. When the inner iterator runs out, next() builds
 * one for the following curve, and after the last curve the whole iterator is done. An empty multi
 * curve is done at once, and next or currentSegment then throw NoSuchElementException.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the curves of a multi curve, each curve as a line string.
 */
class MultiCurvePathIterator implements PathIterator {

    private IMultiCurve m_multiCurve;
    private IDirectPositionMutator m_mutator;
    private Iterator<ICurve> m_curveIterator;
    /**
     * Iterator for the curve currently being walked. It is replaced whenever it is exhausted, so
     * its state never carries from one curve to the next.
     */
    private PathIterator m_lineStringPathIterator;
    private boolean m_bIsDone;

    /**
     * Constructor.
     * @param multiCurve
     * @param mutator
     */
    public MultiCurvePathIterator(final IMultiCurve multiCurve, final IDirectPositionMutator mutator) {
        ArgumentValidator.assertNotNullReference("multiCurve", multiCurve);
        ArgumentValidator.assertNotNullReference("mutator", mutator);
        m_multiCurve = multiCurve;
        m_mutator = mutator;
        m_curveIterator = m_multiCurve.iterator();
        if (m_curveIterator.hasNext()) {
            // The first curve's iterator is built here so that currentSegment works before any
            // call to next.
            m_lineStringPathIterator = new CurveSegmentPathIterator(m_curveIterator.next().asLineString(), mutator);
            m_bIsDone = false;
        }
        else {
            // With no curves there is nothing to report, so the iterator starts out done.
            m_bIsDone = true;
        }
    }

	/**
	 * @see java.awt.geom.PathIterator#getWindingRule()
	 * @return winding rule
	 */
	public int getWindingRule() {
		return WIND_EVEN_ODD;
	}

	/**
	 * @see java.awt.geom.PathIterator#isDone()
	 * @return done?
	 */
	public boolean isDone() {
		return m_bIsDone;
	}

	/**
	 * @see java.awt.geom.PathIterator#next()
	 */
	public void next() {
        assertNotDone();
        // Advance inside the current curve first, and only switch curves once that curve reports
        // done.
        m_lineStringPathIterator.next();
        if (m_lineStringPathIterator.isDone()) {
            if (m_curveIterator.hasNext()) {
                // The new curve's first point comes out as a move-to, starting a fresh subpath.
                m_lineStringPathIterator = new CurveSegmentPathIterator(m_curveIterator.next().asLineString(), m_mutator);
            }
            else {
                m_bIsDone = true;
            }
        }
	}

	/**
	 * @see java.awt.geom.PathIterator#currentSegment(float[])
	 *
	 * @returns currentSegment
	 */
	public int currentSegment(final float[] coords) {
        assertNotDone();
        // The delegate writes the coordinates and supplies the command, already passed through the
        // mutator.
        return m_lineStringPathIterator.currentSegment(coords);
	}

	/**
	 * @see java.awt.geom.PathIterator#currentSegment(double[])
	 */
	public int currentSegment(final double[] coords) {
		assertNotDone();
        return m_lineStringPathIterator.currentSegment(coords);
	}

	/**
	 * AssertNotDone.
	 */
	private void assertNotDone() {
        if (isDone()) {
            throw new NoSuchElementException();
        }
	}
}
