/*
 * Joins the curve segments of a ring into one closed subpath: a move-to for the first point, a
 * line-to for each further point, then a single SEG_CLOSE step, after which the iterator is done.
 * When a segment runs out, the next segment's iterator is created and its first point is skipped.
 * For example, segments A-B and B-C yield move-to A, line-to B, line-to C and then close. A ring
 * with no segments is done at once.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the curve segments of a ring as one path, ending with a close.
 */
class RingPathIterator implements PathIterator {

    private final IDirectPositionMutator m_mutator;
    private final Iterator<ICurveSegment> m_curveSegmentIterator;
    private PathIterator m_curveSegmentPathIterator;
    private boolean m_bIsDone;
    /**
     * The command reported for the current step. It is SEG_MOVETO only at the start, SEG_LINETO
     * afterwards, and SEG_CLOSE for the final step.
     */
    private int m_command;

    /**
     * Constructor.
     * @param ring
     * @param mutator
     */
    public RingPathIterator(final IRing ring, final IDirectPositionMutator mutator) {
        ArgumentValidator.assertNotNullReference("ring", ring);
        ArgumentValidator.assertNotNullReference("mutator", mutator);
        m_mutator = mutator;
        m_curveSegmentIterator = ring.iterator();
        if (m_curveSegmentIterator.hasNext()) {
            m_curveSegmentPathIterator = new CurveSegmentPathIterator(m_curveSegmentIterator.next(), mutator);
            // The ring's first point is reported as a move-to, opening the subpath.
            m_command = SEG_MOVETO;
            m_bIsDone = false;
        }
        else {
            // A ring without segments yields no steps at all, not even a close.
            m_bIsDone = true;
        }
    }

	/**
	 * @see java.awt.geom.PathIterator#getWindingRule()
	 */
	public int getWindingRule() {
		return WIND_EVEN_ODD;
	}

	/**
	 * @see java.awt.geom.PathIterator#isDone()
	 */
	public boolean isDone() {
		return m_bIsDone;
	}

	/**
	 * @see java.awt.geom.PathIterator#next()
	 */
	public void next() {
        assertNotDone();
        // The close step is the last one, so advancing past it ends the iteration.
        if (m_command == SEG_CLOSE) {
            m_bIsDone = true;
        }
        else {
            // Every step after the first is a line-to, whichever segment it comes from.
            m_command = SEG_LINETO;

            // advance within the current segment
            m_curveSegmentPathIterator.next();
            // For a single segment A, B, C, D, this branch is reached when advancing past D. It
            // yields the sequence move-to A, line-to B, line-to C, line-to D, then close.
            if (m_curveSegmentPathIterator.isDone()) {
                if (m_curveSegmentIterator.hasNext()) {
                    // move on to the next segment
                    m_curveSegmentPathIterator = new CurveSegmentPathIterator(m_curveSegmentIterator.next(), m_mutator);

                    // skip the new segment's move to
                    m_curveSegmentPathIterator.next();
                }
                else {
                    // switch to close if it's last
                    m_command = SEG_CLOSE;
                }
            }
        }
	}

    /**
     * @return command
     */
	public int currentSegment(final float[] coords) {
        assertNotDone();
        if (m_command == SEG_CLOSE) {
            // A close writes no coordinates, so the caller's array is left untouched.
            return SEG_CLOSE;
        }
        // The inner iterator's own command is discarded, because m_command decides whether this
        // point is a move-to or a line-to.
        m_curveSegmentPathIterator.currentSegment(coords);
        return m_command;
	}

    /**
     * @return command
     */
	public int currentSegment(final double[] coords) {
		assertNotDone();
        if (m_command == SEG_CLOSE) {
            return SEG_CLOSE;
        }
        // Same as the float version. The mutator is applied inside the curve segment iterator.
        m_curveSegmentPathIterator.currentSegment(coords);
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
