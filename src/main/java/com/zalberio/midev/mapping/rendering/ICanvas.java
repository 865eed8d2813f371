package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Canvas that draws shapes and symbols using a current style.
 *
 */
public interface ICanvas {

	/**
	 * Gets the current drawing style
	 *
	 * @return the style
	 */
	IStyle getStyle();

	/**
	 * Sets the drawing style
	 *
	 * @param style a new style for all draw, fill and fillAndDraw operations
	 */
	void setStyle(IStyle style);

	/**
	 *
	 * @param font font to get metrics for
	 * @return metrics for the font
	 */
	IFontMetrics getFontMetrics(IFont font);

	/**
	 * Fills and draws the shape using the current style
	 *
	 * @param shape the shape to fill and draw
	 * @param unit the unit the shape is expressed in, or null if in device units
	 */
	void fillAndDraw(Shape shape, PaperUnit unit);

	/**
	 * Fills the shape using the current style
	 *
	 * @param shape the shape to fill
	 * @param unit the unit the shape is expressed in, or null if in device units
	 */
	void fill(Shape shape, PaperUnit unit);

	/**
	 * Draws the shape using the current style
	 *
	 * @param shape the shape to draw
	 * @param unit the unit the shape is expressed in, or null if in device units
	 */
	void draw(Shape shape, PaperUnit unit);

    /**
     * Draws a symbol at the point using the current style
     *
     * @param pp The point to draw the symbol at
     */
  void drawSymbol(PaperPoint pp);


    /**
	 * @return the dpi of the output device
	 */
	int getDPI();

    /**
     * @return the Graphics2D represented by this canvas.
     */
    Graphics2D getGraphics2D();

    /**
     * @return the PaperUnit the canvas is working in.
     */
    PaperUnit getUnit();
}
