package com.zalberio.midev.feature;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

/**
 * The part of the map shown on a piece of paper: the view envelope, its center and zoom (the
 * width of the view as a distance), and the paper. The view has the proportions of the paper.
 * For a long/lat coordinate system the zoom is the width in degrees taken as a great-circle
 * distance.
 */
public class MapView {

    private final Envelope m_view;
    private final IPoint m_center;
    private final Length m_zoom;
    private final PaperDimension m_paperDimension;
    /**
     * Each view gets its own mutable options. getScale and getTransform read the map resolution on
     * every call, so changing it changes their results.
     */
    private final DisplayOptions m_displayOptions = new DisplayOptions();
    private final RasterConditions m_rasterConditions = new RasterConditions();

    /**
     * A view showing {@code view}; the zoom is its width.
     */
    public MapView(Envelope view, PaperDimension paperDimension) {
        // The envelope is kept as given; only the zoom and center are derived from it.
        m_view = view;
        m_paperDimension = paperDimension;
        m_center = new GeometryFactory(view.getSpatialInfo()).newPoint(view.getCenter());
        CoordSys coordSys = view.getCoordSys();
        LinearUnit unit = CoordSysUtilities.getLinearUnit(coordSys);
        // A coordinate system with no linear unit is taken as geographic, and the cast throws for
        // any other kind. For geographic views, the angular width becomes a great-circle length.
        m_zoom = unit != null ? new Length(view.getWidth(), unit)
                : Angle.convert(new Angle(view.getWidth(), ((GeographicCoordSys) coordSys).getAngularUnit()));
    }

    /**
     * A view around {@code center}, {@code zoom} wide, with the proportions of the paper.
     */
    public MapView(IPoint center, Length zoom, PaperDimension paperDimension) {
        m_center = center;
        m_zoom = zoom;
        m_paperDimension = paperDimension;
        CoordSys coordSys = center.getCoordSys();
        LinearUnit unit = CoordSysUtilities.getLinearUnit(coordSys);
        double width;
        // This is the reverse of the first constructor: the zoom length is turned back into a
        // width in coordinate units.
        if (unit != null) {
            width = zoom.getValue(unit);
        } else {
            AngularUnit angularUnit = ((GeographicCoordSys) coordSys).getAngularUnit();
            width = Length.convert(zoom).getValue(angularUnit);
        }
        // The height follows the paper's proportions: a width of 1000 on 11 by 8.5 paper gives a
        // height of about 772.7. A paper width of zero gives an infinite or NaN height.
        double height = width * paperDimension.getHeight() / paperDimension.getWidth();
        // The envelope is centred on the point, half the width and half the height each way.
        m_view = new Envelope(center.getX() - width / 2, center.getY() - height / 2, center.getX() + width / 2,
                center.getY() + height / 2, center.getSpatialInfo());
    }

    public Envelope getView() {
        return m_view;
    }

    public IPoint getCenter() {
        return m_center;
    }

    public Length getZoom() {
        return m_zoom;
    }

    public PaperDimension getPaperDimension() {
        return m_paperDimension;
    }

    public DisplayOptions getDisplayOptions() {
        return m_displayOptions;
    }

    public RasterConditions getRasterConditions() {
        return m_rasterConditions;
    }

    /**
     * The scale: the zoom over the paper width, at the map resolution.
     */
    public double getScale() {
        // Example: paper 10 inches wide and a zoom of 1000 m (about 39370 inches) give a scale of
        // about 3937.
        double paperInches = PaperUnit.convert(m_paperDimension.getWidth(), m_paperDimension.getUnit(), PaperUnit.INCH,
                m_displayOptions.getMapResolution());
        return m_zoom.getValue(LinearUnit.INCH) / paperInches;
    }

    /**
     * The zoom that shows a paper of {@code paperDimension} at {@code scale}, in {@code unit}.
     */
    public static Length scaleToZoom(double scale, PaperDimension paperDimension, LinearUnit unit, int dotsPerInch) {
        // This is the inverse of getScale: scale 1000 on paper 10 inches wide gives 10000 inches,
        // about 254 m.
        double paperInches = PaperUnit.convert(paperDimension.getWidth(), paperDimension.getUnit(), PaperUnit.INCH, dotsPerInch);
        return new Length(LinearUnit.convert(paperInches * scale, LinearUnit.INCH, unit), unit);
    }

    /**
     * The transform from view coordinates to paper pixels at the map resolution, with y downwards
     * from the top left corner.
     */
    public AffineTransform getTransform() {
        // The resolution turns paper units into pixels, so one view at 96 and at 300 dpi gives
        // different transforms.
        PaperDimension pixels = PaperDimension.convert(m_paperDimension, PaperUnit.PIXEL, m_displayOptions.getMapResolution());
        double scaleX = pixels.getWidth() / m_view.getWidth();
        double scaleY = pixels.getHeight() / m_view.getHeight();
        // The y scale is negated and offset by URY, so URY maps to pixel row 0 and LLY to the
        // bottom row. LLX maps to pixel column 0.
        return AffineTransform.getRowFirstInstance(scaleX, -m_view.getLLX() * scaleX, -scaleY, m_view.getURY() * scaleY);
    }
}
