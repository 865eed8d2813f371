package com.zalberio.midev.feature;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.Interior;
import com.zalberio.midev.unit.PaperUnit;

/**
 * How a map view is drawn: the background, the resolution of the paper and the raster
 * interpolation. By default the background has a plain interior and no border, at 96 dpi.
 */
public class DisplayOptions {

    private IAreaStyle m_backgroundStyle = new AreaStyle(ILineStyle.NONE, new Interior());
    private int m_mapResolution = PaperUnit.DEFAULT_DPI;
    private RasterInterpolationMode m_rasterInterpolationMode = RasterInterpolationMode.NEAREST;

    public IAreaStyle getBackgroundStyle() {
        return m_backgroundStyle;
    }

    /**
     * A null style is allowed; the background colour then reads null and the border reads NONE.
     */
    public void setBackgroundStyle(IAreaStyle backgroundStyle) {
        m_backgroundStyle = backgroundStyle;
    }

    /**
     * Returns the background's interior; null when no background style is set.
     */
    public IInterior getBackgroundColor() {
        return m_backgroundStyle == null ? null : m_backgroundStyle.getInterior();
    }

    /**
     * @return the border of the background, ILineStyle.NONE when it has none
     */
    public ILineStyle getBackgroundBorder() {
        // Never returns null.
        ILineStyle border = m_backgroundStyle == null ? null : m_backgroundStyle.getBorder();
        return border == null ? ILineStyle.NONE : border;
    }

    /**
     * @return the dots per inch of the paper
     */
    public int getMapResolution() {
        return m_mapResolution;
    }

    /**
     * The value is stored as given, without a range check.
     */
    public void setMapResolution(int mapResolution) {
        m_mapResolution = mapResolution;
    }

    public RasterInterpolationMode getRasterInterpolationMode() {
        return m_rasterInterpolationMode;
    }

    public void setRasterInterpolationMode(RasterInterpolationMode rasterInterpolationMode) {
        m_rasterInterpolationMode = rasterInterpolationMode;
    }
}
