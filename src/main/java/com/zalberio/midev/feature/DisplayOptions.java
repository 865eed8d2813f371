package com.zalberio.midev.feature;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.FillRendition;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.Interior;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;

/**
 * How a map view is drawn: its resolution, its background (interior and border) and how rasters are
 * interpolated. A new instance has 96 DPI, a white background without a border and nearest-neighbour
 * interpolation.
 */
public final class DisplayOptions 
{
    private final int m_mapResolution = PaperUnit.DEFAULT_DPI;

    private IAreaStyle m_backgroundStyle;

    private final RasterInterpolationMode m_rasterInterpolationMode = RasterInterpolationMode.NEAREST;

    public DisplayOptions()
    {
        FillRendition white = new FillRendition();
        white.setFill(Color.WHITE);
        m_backgroundStyle = new AreaStyle(ILineStyle.NONE, new Interior(white));
    }

    /**
     * @return the resolution the map is drawn at, in dots per inch.
     */
    public int getMapResolution()
    {
        return m_mapResolution;
    }

    /**
     * @return the background style (interior and border), or null for none.
     */
    public IAreaStyle getBackgroundStyle()
    {
        return m_backgroundStyle;
    }

    public void setBackgroundStyle(IAreaStyle backgroundStyle)
    {
        m_backgroundStyle = backgroundStyle;
    }

    /**
     * @return the interior of the background style, {@link IInterior#NONE} when there is none.
     */
    public IInterior getBackgroundColor()
    {
        if (m_backgroundStyle == null || m_backgroundStyle.getInterior() == null)
        {
            return IInterior.NONE;
        }
        return m_backgroundStyle.getInterior();
    }

    /**
     * @return the border of the background style, {@link ILineStyle#NONE} when there is none.
     */
    public ILineStyle getBackgroundBorder()
    {
        if (m_backgroundStyle == null || m_backgroundStyle.getBorder() == null)
        {
            return ILineStyle.NONE;
        }
        return m_backgroundStyle.getBorder();
    }

    public RasterInterpolationMode getRasterInterpolationMode()
    {
        return m_rasterInterpolationMode;
    }
}
