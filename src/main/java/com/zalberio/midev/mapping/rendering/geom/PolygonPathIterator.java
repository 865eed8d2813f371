/*
 * Walks one polygon as a series of closed ring subpaths: the exterior ring first, then each
 * interior ring in iteration order, each produced by a RingPathIterator. The interior ring
 * iterator is requested only after the exterior ring is exhausted. The iterator is done once the
 * last ring finishes. With even-odd winding, an interior ring lying inside the exterior fills as a
 * hole whatever its point order.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the exterior ring of a polygon, then over its interior rings.
 *
 * @see com.zalberio.midev.mapping.rendering.geom.MultiPolygonPathIterator
 * 
 */
class PolygonPathIterator implements PathIterator {

    private final IPolygon m_polygon;
    private final IDirectPositionMutator m_mutator;
    /**
     * Stays null until the exterior ring has been fully walked.
     */
    private Iterator<IRing> m_interiorRingIterator;
    private PathIterator m_ringPathIterator;
    private boolean m_bIsDone;

    /**
     * Constructor.
     * @param polygon
     * @param mutator
     */
    public PolygonPathIterator(final IPolygon polygon, final IDirectPositionMutator mutator) {
        ArgumentValidator.assertNotNullReference("polygon", polygon);
        ArgumentValidator.assertNotNullReference("mutator", mutator);

        m_polygon = polygon;
        m_mutator = mutator;
        // The exterior ring is always walked first, and its iterator is built here so that
        // currentSegment works before any call to next.
        m_ringPathIterator = new RingPathIterator(m_polygon.getExteriorRing(), mutator);
        m_bIsDone = false;
        m_interiorRingIterator = null;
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
        m_ringPathIterator.next();
        if (m_ringPathIterator.isDone()) {
            // The null check makes the polygon's interior ring iterator be fetched only once, at
            // the first switch away from the exterior ring.
            if(null == m_interiorRingIterator) {
                m_interiorRingIterator = m_polygon.getInteriorRingIterator();
            }
            if (m_interiorRingIterator.hasNext()) {
                // Each interior ring starts with its own move-to and ends with its own close.
                m_ringPathIterator = new RingPathIterator(m_interiorRingIterator.next(), m_mutator);
            }
            else {
                // A polygon with no interior rings finishes right after its exterior ring's close.
                m_bIsDone = true;
            }
        }
	}

	/**
	 * AssertNotDone.
	 */
	private void assertNotDone() {
        if (isDone()) {
            throw new NoSuchElementException();
        }
	}

	/**
	 * @see java.awt.geom.PathIterator#currentSegment(float[])
	 *
	 * @returns currentSegment
	 */
	public int currentSegment(final float[] coords) {
		assertNotDone();
        return m_ringPathIterator.currentSegment(coords);
	}

	/**
	 * @see java.awt.geom.PathIterator#currentSegment(double[])
	 */
	public int currentSegment(final double[] coords) {
		assertNotDone();
        return m_ringPathIterator.currentSegment(coords);
	}

}
