package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ICopiable;

/**
 * The data point describes the style and visibility of the observed value positions.
 */
public final class DataPoint implements ICopiable<DataPoint> {

    private IStyle m_dataPointStyle;
    private boolean m_visible;

    /**
     * Creates a default data point without a style.
     * Default implementation of the data point is visible.
     */
    public DataPoint() {
        // Data points start out visible but have no style until one is set.
        this(true, null);
    }

    /**
     * Private constructor.
     * @param visible set visible false to make data points invisible.
     * @param pointStyle IStyle associated to the data point.
     */
    private DataPoint(boolean visible, IStyle pointStyle) {
        m_visible = visible;
        m_dataPointStyle = pointStyle;
    }

    /**
     * Copy constructor.
     * @param dp the DataPoint to copy.
     */
    private DataPoint(DataPoint dp) {
        // The style is copied through getCopy, so the copy can be restyled without affecting the
        // original; a null style stays null.
        this(dp.m_visible, (dp.getDataPointStyle() == null) ? null : dp.getDataPointStyle().getCopy());
    }

    /**
     * Returns the data point style.
     * @return the data point style.
     */
    public IStyle getDataPointStyle() {
        return m_dataPointStyle;
    }

    /**
     * Sets the data point style.
     * @param style The new style the data points.
     */
    public void setDataPointStyle(IStyle style) {
        m_dataPointStyle = style;
    }

    /**
     * Returns whether data points are rendered.
     * Returns {@code true}, if data points are visible. {@code false}, otherwise.
     */
    public boolean isVisible() {
        return m_visible;
    }

    /**
     * Sets whether data points are visible or not.
     * @param visible Specifies whether data points should be visible.
     */
    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    @Override
    public DataPoint getCopy() {
        return new DataPoint(this);
    }

}
