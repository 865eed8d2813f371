package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ICopiable;

/**
 * The chart axis describes the visible and style properties of the chart axis.
 */
public final class ChartAxis implements ICopiable<ChartAxis> {

    private IStyle m_axisStyle;
    private boolean m_axisVisible;
    private boolean m_labelVisible;

    /**
     * Creates a default axis object. This axis object and its labels are visible.
     */
    public ChartAxis() {
        // The axis starts with no style, and both the axis and its labels are visible.
        this(null, true, true);
    }

    /**
     * Private constructor.
     * @param lineStyle the line style of the axis.
     * @param axisVisible whether axis is visible.
     * @param labelVisible whether labels are visible.
     */
    private ChartAxis(IStyle lineStyle, boolean axisVisible, boolean labelVisible) {
        m_axisStyle = lineStyle;
        m_axisVisible = axisVisible;
        m_labelVisible = labelVisible;
    }

    /**
     * Copy constructor.
     * @param ca the ChartAxis to copy.
     */
    private ChartAxis(ChartAxis ca) {
        // The style is copied through getCopy, so the copy and the original never share a style
        // object; a null style stays null.
        this((ca.m_axisStyle == null) ? null : ca.m_axisStyle.getCopy(), ca.m_axisVisible, ca.m_labelVisible);
    }

    /**
     * Returns the LineStyle of this line chart axis.
     * @return the axis style.
     */
    public IStyle getAxisStyle() {
        return m_axisStyle;
    }

    /**
     * Sets the line style of the axis object
     * @param axisStyle style of the axis.
     */
    public void setAxisStyle(IStyle axisStyle) {
        m_axisStyle = axisStyle;
    }

    /**
     * Returns a boolean value, which identify whether chart axis is visible or not.
     * @return true if chart axis is visible, false otherwise.
     */
    public boolean isAxisVisible() {
        return m_axisVisible;
    }

    /**
     * Define true to make chart axis visible else false.
     * @param axisVisible specifies the visibility status of the chart axis
     */
    public void setAxisVisible(boolean axisVisible) {
        m_axisVisible = axisVisible;
    }

    /**
     * Returns whether labels are displayed or not.
     * @return true if labels are visible.
     */
    public boolean isLabelVisible() {
        return m_labelVisible;
    }

    /**
     * Show or hide labels.
     * @param labelVisible define true to make labels visible else false.
     */
    public void setLabelVisible(boolean labelVisible) {
        m_labelVisible = labelVisible;
    }

    @Override
    public ChartAxis getCopy() {
        return new ChartAxis(this);
    }
}
