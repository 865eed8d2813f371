package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ICopiable;

/**
 * Represents the square grid of the charts defined on a plot such as a line chart.
 */
public final class Grid implements ICopiable<Grid> {

    /**
     * Whether grid is visible or Not.
     */
    private boolean m_visible;

    /**
     * The line style of the grid.
     */
    private IStyle m_gridStyle;

    /**
     * Creates a default grid object. This Grid object is visible.
     */
    public Grid() {
        // The grid starts visible but with no line style.
        this(true, null);
    }

    /**
     * Constructs a Grid object with specified properties.
     * @param visible whether grid is visible
     * @param lineStyle The LineStyle of the grid shape.
     */
    private Grid(boolean visible, IStyle lineStyle) {
        m_visible = visible;
        m_gridStyle = lineStyle;
    }

    /**
     * Copy constructor.
     * @param grid The Grid to copy.
     */
    private Grid(Grid grid) {
        // The line style is copied through getCopy, so the copy and the original never share a
        // style; a null style stays null.
        this(grid.m_visible, (grid.m_gridStyle == null) ? null : grid.m_gridStyle.getCopy());
    }

    /**
     * Returns whether grid is displayed or not.
     * @return true if grid is visible, false otherwise.
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Sets the visibility of the grid.
     * @param isVisible define true to make grid visible else false.
     */
    public void setVisible(boolean isVisible) {
        m_visible = isVisible;
    }

    /**
     * Returns the line style of the grid object.
     * @return the LineStyle of the grid shape.
     */
    public IStyle getGridStyle() {
        return m_gridStyle;
    }

    /**
     * Sets the LineStyle of the grid object.
     * @param gridStyle the LineStyle of the grid shape.
     */
    public void setGridStyle(IStyle gridStyle) {
        this.m_gridStyle = gridStyle;
    }

    @Override
    public Grid getCopy() {
        return new Grid(this);
    }

}
