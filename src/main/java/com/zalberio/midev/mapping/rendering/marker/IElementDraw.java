package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;

import java.awt.geom.Rectangle2D;

/**
 * This interface is used to make draw a group of IElementDraw be easy.<br>
 */
public interface IElementDraw {
    /**
     * Gets the bounds of this element without rotations.
     * 
     * @return the bounds of this draw
     */
	Rectangle2D getBaseBound2D();

	/**
	 * Gets the width of this element.
	 * 
	 * @return the width of this draw
	 */
	double getLength();
	
	/**
	 * Render this IElementDraw on a Graphics2DWithDPI
     * 
     * @param g Graphics used.
     * @param theta segment angle.
     * @param dx x translation to be used.
     * @param dy y translation to be used.
	 */
	void draw(Graphics2DWithDPI g, double theta, double dx, double dy);

}
