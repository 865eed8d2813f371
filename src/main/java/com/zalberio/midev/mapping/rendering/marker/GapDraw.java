package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;

import java.awt.geom.Rectangle2D;

/**
 * This class provide support of draw gap.
 */
public final class GapDraw implements IElementDraw {
	
    /** bound of gap. */
	private final Rectangle2D m_baseBound;
    /** width of gap. */
	private final double m_gap;
	
	/**
	 * constructs a new default GapDraw Instance with the width
	 * 
	 * @param gap width of the gap
	 */
	public GapDraw(double gap) {
		m_gap = gap;
		// Zero height, so a gap never affects the block's vertical extent.
		m_baseBound = new Rectangle2D.Double(0.0, 0.0, m_gap, 0.0);
	}

    /**
     * {@inheritDoc}
     */
	public Rectangle2D getBaseBound2D() {
		return m_baseBound;
	}

    /**
     * {@inheritDoc}
     */
	public double getLength() {
		return m_gap;
	}

	/**
	 * do nothing but define for interface method draw
	 */
	public void draw(Graphics2DWithDPI g, double theta, double x, double y) {
	}

}
