/*
 * Holds the four things a raster table needs to be drawn: the image file name, its coordinate
 * system, the control points that tie the image to the map, and the display style. The fields are
 * final, and each getter returns the object that was given to the constructor.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IStyle;

/**
 * The image of a raster .tab: its file (relative to the .tab), coordinate system, control points
 * and display style.
 */
public final class RasterInfo
{
    private final String m_rasterFileName;
    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_registrationInfo;
    private final IStyle m_style;

    /**
     * No argument is checked, so a null passes through to its getter.
     */
    public RasterInfo(String rasterFileName, CoordSys coordSys, RasterRegistrationInfo registrationInfo, IStyle style)
    {
        m_rasterFileName = rasterFileName;
        m_coordSys = coordSys;
        m_registrationInfo = registrationInfo;
        m_style = style;
    }

    public String getRasterFileName()
    {
        return m_rasterFileName;
    }

    public CoordSys getRasterCoordSys()
    {
        return m_coordSys;
    }

    public RasterRegistrationInfo getRasterRegistrationInfo()
    {
        return m_registrationInfo;
    }

    public IStyle getRasterStyle()
    {
        return m_style;
    }
}
