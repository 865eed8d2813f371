/*
 * Walks the polygons of a multi polygon in order, delegating each to a PolygonPathIterator, which
 * yields the exterior ring followed by the interior rings. When the current polygon's iterator is
 * exhausted, next() starts one for the following polygon, and after the last polygon this iterator
 * is done. An empty multi polygon is done at once, and next or currentSegment then throw
 * NoSuchElementException. Even-odd winding is reported so that rings inside other rings fill as
 * holes.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.PathIterator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the polygons of a multi polygon.
 *
 * @see com.zalberio.midev.mapping.rendering.geom.PolygonPathIterator
 * 
 */
class MultiPolygonPathIterator implements PathIterator {

    private final IMultiPolygon m_multiPolygon;
    private final IDirectPositionMutator m_mutator;
    private final Iterator<IPolygon> m_polygonIterator;
    /**
     * Iterator for the polygon currently being walked. It is replaced when exhausted, so rings
     * from different polygons never share state.
     */
    private PathIterator m_polygonPathIterator;
    private boolean m_bIsDone;

    /**
     * Constructor.
     *
     * @param multiPolygon
     * @param mutator
     */
    public MultiPolygonPathIterator(final IMultiPolygon multiPolygon, final IDirectPositionMutator mutator) {
        ArgumentValidator.assertNotNullReference("multiPolygon", multiPolygon);
        ArgumentValidator.assertNotNullReference("mutator", mutator);

        m_multiPolygon = multiPolygon;
        m_mutator = mutator;
        m_polygonIterator = m_multiPolygon.iterator();
        if (m_polygonIterator.hasNext()) {
            // The first polygon's iterator is built here so that currentSegment is valid before
            // any call to next.
            m_polygonPathIterator = new PolygonPathIterator(m_polygonIterator.next(), mutator);
            m_bIsDone = false;
        }
        else {
            // With no polygons there is nothing to report, so the iterator starts out done.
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
	 * @return true if no more polygon for path iterator
	 */
	public boolean isDone() {
		return m_bIsDone;
	}

	/**
	 * @see java.awt.geom.PathIterator#next()
	 */
	public void next() {
        assertNotDone();

        // Advance within the current polygon first, and only move to the next polygon once all of
        // its rings are exhausted.
        m_polygonPathIterator.next();
        if (m_polygonPathIterator.isDone()) {
            if (m_polygonIterator.hasNext()) {
                // Creating the next polygon's iterator starts its exterior ring as a new closed
                // subpath.
                m_polygonPathIterator = new PolygonPathIterator(m_polygonIterator.next(), m_mutator);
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
        return m_polygonPathIterator.currentSegment(coords);
	}

	/**
	 * @see java.awt.geom.PathIterator#currentSegment(double[])
	 */
	public int currentSegment(final double[] coords) {
		assertNotDone();
        return m_polygonPathIterator.currentSegment(coords);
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
