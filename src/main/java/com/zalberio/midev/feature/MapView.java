package com.zalberio.midev.feature;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A view of a map: a centre, a zoom (the ground width shown across the paper) and the paper it is drawn
 * on, with the display options and raster conditions used to draw it. The view envelope has the paper's
 * aspect ratio; {@link #getTransform()} maps coordinates of the view's coordinate system to pixels of the
 * paper (origin top left, y down) at the map resolution.
 * <p>
 * For a long/lat coordinate system the zoom is turned into degrees on the great-circle sphere
 * ({@link Length#convert(Length)}).
 */
public final class MapView
{
    private final IPoint m_center;

    private final Length m_zoom;

    private final PaperDimension m_paperDimension;

    private final DisplayOptions m_displayOptions = new DisplayOptions();

    private final RasterConditions m_rasterConditions = new RasterConditions();

    /**
     * @param center the centre of the view; its coordinate system is the view's
     * @param zoom the width of ground shown across the paper
     * @param paperDimension the size of the paper the view is drawn on
     */
    public MapView(IPoint center, Length zoom, PaperDimension paperDimension)
    {
        ArgumentValidator.assertNotNullReference("center", center);
        ArgumentValidator.assertNotNullReference("zoom", zoom);
        ArgumentValidator.assertNotNullReference("paperDimension", paperDimension);
        m_center = center;
        m_zoom = zoom;
        m_paperDimension = paperDimension;
    }

    /**
     * Makes the smallest view of the paper's aspect ratio, centred on the envelope, that holds the
     * whole envelope.
     */
    public MapView(Envelope envelope, PaperDimension paperDimension)
    {
        ArgumentValidator.assertNotNullReference("envelope", envelope);
        ArgumentValidator.assertNotNullReference("paperDimension", paperDimension);
        m_paperDimension = paperDimension;
        m_center = new Point(envelope.getSpatialInfo(), envelope.getCenter());
        double width = Math.max(envelope.getWidth(),
                envelope.getHeight() * paperDimension.getWidth() / paperDimension.getHeight());
        m_zoom = toZoom(width, envelope.getCoordSys());
    }

    /**
     * @return the zoom (ground width) that a map scale gives on the paper: the paper width times the
     *         scale, in <code>unit</code>.
     */
    public static Length scaleToZoom(double scale, PaperDimension paperDimension, LinearUnit unit, int dpi)
    {
        double inches = PaperUnit.convert(paperDimension.getWidth() * scale, paperDimension.getUnit(), PaperUnit.INCH, dpi);
        return new Length(LinearUnit.convert(inches, LinearUnit.INCH, unit), unit);
    }

    private static Length toZoom(double width, CoordSys coordSys)
    {
        LinearUnit unit = CoordSysUtilities.getLinearUnit(coordSys);
        if (unit == null)
        {
            Angle angle = new Angle(width, ((GeographicCoordSys) coordSys).getAngularUnit());
            return new Length(Angle.convert(angle).getValue(LinearUnit.METER), LinearUnit.METER);
        }
        return new Length(width, unit);
    }

    private double getViewWidth()
    {
        CoordSys coordSys = m_center.getCoordSys();
        LinearUnit unit = CoordSysUtilities.getLinearUnit(coordSys);
        if (unit == null)
        {
            return Length.convert(m_zoom).getValue(((GeographicCoordSys) coordSys).getAngularUnit());
        }
        return m_zoom.getValue(unit);
    }

    public IPoint getCenter()
    {
        return m_center;
    }

    public Length getZoom()
    {
        return m_zoom;
    }

    public PaperDimension getPaperDimension()
    {
        return m_paperDimension;
    }

    public DisplayOptions getDisplayOptions()
    {
        return m_displayOptions;
    }

    public RasterConditions getRasterConditions()
    {
        return m_rasterConditions;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_center.getSpatialInfo();
    }

    /**
     * @return the area the view shows, in the centre's coordinate system.
     */
    public Envelope getView()
    {
        double width = getViewWidth();
        double height = width * m_paperDimension.getHeight() / m_paperDimension.getWidth();
        DirectPosition c = m_center.getDirectPosition();
        return new Envelope(c.getX() - width / 2, c.getY() - height / 2, c.getX() + width / 2, c.getY() + height / 2,
                m_center.getSpatialInfo());
    }

    /**
     * @return the scale: the ground width in inches over the paper width in inches at the map resolution.
     */
    public double getScale()
    {
        double paperWidth = PaperUnit.convert(m_paperDimension.getWidth(), m_paperDimension.getUnit(), PaperUnit.INCH,
                m_displayOptions.getMapResolution());
        return m_zoom.getValue(LinearUnit.INCH) / paperWidth;
    }

    /**
     * @return the transform from the view's coordinates to pixels of the paper at the map resolution.
     */
    public AffineTransform getTransform()
    {
        PaperDimension pixels = PaperDimension.convert(m_paperDimension, PaperUnit.PIXEL, m_displayOptions.getMapResolution());
        Envelope view = getView();
        double sx = pixels.getWidth() / view.getWidth();
        double sy = pixels.getHeight() / view.getHeight();
        return AffineTransform.getRowFirstInstance(sx, -view.getLLX() * sx, -sy, view.getURY() * sy);
    }
}
