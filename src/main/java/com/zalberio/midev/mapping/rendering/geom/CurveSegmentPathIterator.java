package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.PathIterator;
import java.util.NoSuchElementException;

/**
 * CurveSegmentPathIterator.
 *
 */
class CurveSegmentPathIterator implements PathIterator {

    // Members
    private final IDirectPositionIterator m_controlPointIterator;
    /**
     * Holds the untransformed current point; it is filled in place on each step, so no new
     * position is allocated per vertex.
     */
    private final DirectPosition m_controlPoint;
    private final double[] m_coords;
    /**
     * MOVETO for the first point only; every later point is a LINETO.
     */
    private int m_command;
    private boolean m_bIsDone;
    private IDirectPositionMutator m_mutator;
    /**
     * Scratch target for the mutator; it is overwritten on every currentSegment call.
     */
    private final DirectPosition m_transformedControlPoint;

    /**
     * Constructor.
     *
     * @param curveSegment
     * @param mutator
     */
    public CurveSegmentPathIterator(final ICurveSegment curveSegment, final IDirectPositionMutator mutator) {
        ArgumentValidator.assertNotNullReference("curveSegment", curveSegment);
        ArgumentValidator.assertNotNullReference("mutator", mutator);

        m_controlPoint = new DirectPosition();
        // Non linear segments are read through their line string form, so this iterator only ever
        // returns straight lines.
        m_controlPointIterator = (curveSegment.isLinear() ? curveSegment.getControlPointIterator() : curveSegment.asLineString().getControlPointIterator());
		// Reads the first point at once, so a segment must hold at least one control point or this
		// call fails.
		m_controlPointIterator.nextDirectPosition(m_controlPoint);
        m_coords = new double[2];
        m_command = SEG_MOVETO;
        m_bIsDone = false;
        m_mutator = mutator;
        m_transformedControlPoint = new DirectPosition();

    }

	/**
	 * @see java.awt.geom.PathIterator#getWindingRule()
	 * @return zero
	 */
	public int getWindingRule() {
		return WIND_EVEN_ODD;
	}

	/**
	 * @see java.awt.geom.PathIterator#isDone()
	 * @return isDone
	 */
	public boolean isDone() {
		return m_bIsDone;
	}

	/**
	 * @see java.awt.geom.PathIterator#next()
	 */
	public void next() {
        assertNotDone();
        // After the first step the command stays LINETO for the rest of the segment.
        m_command = SEG_LINETO;
        if (m_controlPointIterator.hasNext()) {
		    m_controlPointIterator.nextDirectPosition(m_controlPoint);
        }
        else {
            // Done is set only when no point is left, so a segment of n points yields n path
            // steps.
            m_bIsDone = true;
        }
	}

	/**
	 * Takes the first two items form the current segment (yes
     * only the first two doubles) and coverse them to floats.
     * uses an iternal scratch buffer (m_coords) to hold the double
     * values of the segment.
     *
	 * @see java.awt.geom.PathIterator#currentSegment(float[])
	 *
	 * @returns currentSegment
	 */
	public int currentSegment(final float[] coords) {
		// Goes through the double buffer, so values are narrowed to float only after the mutator
		// has run.
		final int ret = currentSegment(m_coords);
        coords[0] = (float)m_coords[0];
        coords[1] = (float)m_coords[1];
        return ret;
	}

	/**
	 * Takes the first two items form the current segment (yes
     * only the first two doubles)
     *
	 * @see java.awt.geom.PathIterator#currentSegment(double[])
	 */
	public int currentSegment(final double[] coords) {
		// The mutator runs on every call, so asking twice for the same step transforms the point
		// twice.
		assertNotDone();

        // transform
        m_mutator.transform(m_controlPoint, m_transformedControlPoint);

		// copy first two coords into the buffer
	    coords[0] = m_transformedControlPoint.getX();
	    coords[1] = m_transformedControlPoint.getY();

        return m_command;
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
