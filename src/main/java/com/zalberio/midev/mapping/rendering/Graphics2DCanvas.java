package com.zalberio.midev.mapping.rendering;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

/*
 * General Swing AWT specific rendering canvas support.
 */
public class Graphics2DCanvas implements ICanvas {

    private PaperDimension m_bounds;

    private IStyle m_style;

    // TODO: what if the size of this cache is 1000 or beyond?
    private final LoadingCache<IFont, IFontMetrics> m_fontMetricsCache = CacheBuilder.newBuilder().maximumSize(50)
            .build(new CacheLoader<IFont, IFontMetrics>() {
                // Loaded on first use of each font, so the metrics are measured against the
                // graphics object as it is at that time, after the fractional-metrics hint has
                // been set.
                @Override public IFontMetrics load(IFont font) {
                    // The stroke width comes from the font's text effect and is passed into the
                    // metrics, so fonts with an effect can measure differently from plain ones.
                    Number strokeWidth = FontMetricsImpl.getStrokeWidth(font.getTextEffect());
                    return new FontMetricsImpl(m_g2.getGraphics(), m_g2.toJavaFont(font), strokeWidth);
                }
            });

    /**
     * A single Graphics2DWithDPI delegate should be retained for the duration of a rendering operation.
     */
    private final Graphics2DWithDPI m_g2;

    /**
     * Text line breaker takes styled text and converts to lines of text within
     * a specified width.
     */
    private final TextLineBreaker m_textLineBreaker;

    /**
     * Construct a Graphics2DCanvas.
     * @param g2 graphics element to draw into
     * @param bounds the bounds of the paper
     */
    public Graphics2DCanvas(Graphics2DWithDPI g2, PaperDimension bounds) {
        // Both arguments are checked before any field is assigned, so a failed construction leaves
        // no half-built canvas.
        if (g2 == null) {
            throw new MapInfoRuntimeException("ComEx_NullParameter", new Object[] {"g2"});
        }
        if (bounds == null) {
            throw new MapInfoRuntimeException("ComEx_NullParameter", new Object[] {"bounds"});
        }

        m_g2 = g2;
        // The line breaker is given this canvas while the constructor is still running; it must
        // not call back before the remaining fields are set.
        m_textLineBreaker = new TextLineBreaker(this);
        m_style = null;
        m_bounds = bounds;

        // turn on fractional font metrics for the graphics object.
        g2.getGraphics().addRenderingHints(
                Collections.singletonMap(
                        RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));

        // we ask for the default point style a lot, just cache one for re-use
        m_defaultPointStyleDraw = new PointStyleDraw(m_g2, CanvasDefaults.getDefaultPointStyle());
    }

    @Override
    public IStyle getStyle() {
        return m_style;
    }

    @Override
    public void setStyle(IStyle style) {
        // The style is stored as returned by the utility, so getStyle may not return the same
        // object that was passed in.
        m_style = RendererUtilities.updateStyle(style);
    }

    @Override
    public IFontMetrics getFontMetrics(IFont font) {
        // Loads the metrics on a cache miss; at most 50 fonts are kept, and older entries are
        // evicted and measured again when next asked for.
        return m_fontMetricsCache.getUnchecked(font);
    }

    public TextLineBreaker getTextLineBreaker(){
        return m_textLineBreaker;
    }

    @Override
    public void fillAndDraw(Shape shape, PaperUnit unit) {
        // An area style of NONE skips both the fill and the border.
        IAreaStyle areaStyle = CanvasSupport.getAreaStyle(m_style);
        if (areaStyle == IAreaStyle.NONE) {
            return;
        }
        // Units are converted once, so the fill and the border use the same pixel shape.
        shape = transformShape(shape, unit);
        Graphics2DUtilities.fill(m_g2.getGraphics(), shape, CanvasSupport.getInterior(areaStyle));
        Graphics2DUtilities.draw(m_g2, shape, CanvasSupport.getBorder(areaStyle));
    }

    /**
     * Fill shape with the interior of the current area style.
     *
     * @param shape the shape
     * @param unit  the unit in which shape is expressed.
     */
    @Override
    public void fill(Shape shape, final PaperUnit unit) {
        IAreaStyle areaStyle = CanvasSupport.getAreaStyle(m_style);
        if (areaStyle == IAreaStyle.NONE) {
            return;
        }
        IInterior interior = CanvasSupport.getInterior(areaStyle);
        // does nothing if interior == NONE
        if (interior == IInterior.NONE) {
            return;
        }

        shape = transformShape(shape, unit);
        Graphics2DUtilities.fill(m_g2.getGraphics(), shape, interior);
    }

    @Override
    public void draw(Shape shape, PaperUnit unit) {
        ILineStyle lineStyle = CanvasSupport.getLineStyle(m_style);
        if (lineStyle == ILineStyle.NONE) {
            //skip all the work if lineStyle is NONE.
            return;
        }
        shape = transformShape(shape, unit);
        Graphics2DUtilities.draw(m_g2, shape, lineStyle);
    }

    // cache more than the default one!
    private final LoadingCache<IPointStyle, PointStyleDraw> m_pointStyleDrawCache = CacheBuilder.newBuilder().maximumSize(50)
        .build(new CacheLoader<IPointStyle, PointStyleDraw>() {
            // Keyed on the point style, so a style that is equal to a cached one reuses its
            // drawer; at most 50 are kept.
            public PointStyleDraw load(IPointStyle pointStyle) {
                return new PointStyleDraw(m_g2, pointStyle);
            }
        });

    private final PointStyleDraw m_defaultPointStyleDraw;

    @Override
    public void drawSymbol(PaperPoint point) {
        IPointStyle pointStyle = CanvasSupport.getPointStyle(m_style);

        if (pointStyle == IPointStyle.NONE) {
            //skip all the work if pointStyle is NONE.
            return;
        }

        // A null point style draws with the default symbol built in the constructor instead of
        // going through the cache.
        PointStyleDraw pointStyleDraw = (pointStyle == null) ? m_defaultPointStyleDraw : m_pointStyleDrawCache.getUnchecked(pointStyle);
        pointStyleDraw.draw(m_g2.getGraphics(), point.getX(), point.getY());
    }

    public void drawSymbol(PaperPoint point, double heightScaleFactor) {
        // A zero or negative scale draws nothing.
        if (heightScaleFactor <= 0) {
            return;
        }
        IPointStyle pointStyle = CanvasSupport.getPointStyle(m_style);

        // Unlike the single-argument version, this builds a new drawer on every call and bypasses
        // the cache.
        if (pointStyle != IPointStyle.NONE || pointStyle.size() > 0) {
            //skip the work if pointStyle is NONE.
            PointStyleDraw pointStyleDraw = new PointStyleDraw(m_g2, pointStyle);
            pointStyleDraw.draw(m_g2,
                    point.getX(),
                    point.getY(),
                    heightScaleFactor);
        }
    }


    @Override
    public PaperUnit getUnit() {
        return m_bounds.getUnit();
    }

    protected Dimension getSize(Font font, String chars) {
        Rectangle2D rect = m_g2.getGraphics().getFontMetrics(font).getStringBounds(chars, m_g2.getGraphics());
        // Width and height are truncated toward zero, so a width of 12.8 becomes 12.
        return new Dimension((int) rect.getWidth(), (int) rect.getHeight());
    }

    protected Graphics2DWithDPI getGraphics() {
        return m_g2;
    }

    /**
     * Transform of shape into pixel units.
     * @param shape Shape in the current units.
     * @param unit Unit in which shape is specified.
     * @return the shape transformed to pixels.
     */
    private Shape transformShape(Shape shape, PaperUnit unit) {
        Shape ret = shape;
        // A null unit is treated like pixels and the shape is returned unchanged.
        if (unit != null && unit != PaperUnit.PIXEL) {
            // The factor depends on the DPI; for example, one inch at 96 DPI scales by 96.
            final double f = PaperUnit.calculateConversionFactor(unit, PaperUnit.PIXEL, getGraphics().getDPI());
            AffineTransform transform = AffineTransform.getScaleInstance(f, f);
            ret = transform.createTransformedShape(shape);
        }
        return ret;
    }

    @Override
    public int getDPI() {
        return m_g2.getDPI();
    }

    @Override
    public Graphics2D getGraphics2D() {
        return m_g2.getGraphics();
    }

    /**
     * Disposes of resources held by Graphics2D
     */

    public void dispose() {
         // The canvas should not be used after this call, since the drawing calls go through this
         // delegate.
         m_g2.dispose();
    }
}
