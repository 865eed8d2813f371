/*
 * Provides an IMapCanvas that draws into an in-memory ARGB image sized from the map view's paper
 * dimension. The constructor allocates the image and wraps its Graphics2D in a
 * Graphics2DMapCanvas. Every interface method then forwards to that wrapped canvas, so whatever
 * renderers draw lands in the image returned by getBufferedImage. dispose forwards only to the
 * wrapped canvas; the image stays reachable afterwards.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;

public final class BufferedImageMapCanvas implements IMapCanvas
{
    /**
     * Wrapped canvas that performs all drawing, holding the Graphics2D taken from m_bufferedImage.
     */
    private final Graphics2DMapCanvas m_canvas;
    /**
     * Target image; getBufferedImage returns this same instance, so it reflects everything drawn
     * so far.
     */
    private final BufferedImage m_bufferedImage;

    public BufferedImageMapCanvas(MapView mapView)
    {
        PaperDimension paperDimension = mapView.getPaperDimension();
        // Width and height are the paper dimension converted to pixels at the map resolution. The
        // int casts truncate fractions (816.9 becomes 816), and a result of 0 or less makes the
        // BufferedImage constructor throw IllegalArgumentException. TYPE_INT_ARGB leaves undrawn
        // pixels transparent.
        m_bufferedImage = new BufferedImage(
                (int) PaperUnit.convert(paperDimension.getWidth(), paperDimension.getUnit(), PaperUnit.PIXEL,
                                        mapView.getDisplayOptions().getMapResolution()),
                (int) PaperUnit.convert(paperDimension.getHeight(), paperDimension.getUnit(), PaperUnit.PIXEL,
                                        mapView.getDisplayOptions().getMapResolution()), BufferedImage.TYPE_INT_ARGB);
        // getGraphics on a BufferedImage returns a Graphics2D, which is why this cast holds.
        m_canvas = new Graphics2DMapCanvas((Graphics2D) m_bufferedImage.getGraphics(), mapView);
    }

    public BufferedImage getBufferedImage()
    {
        // Returns the live image rather than a snapshot, so later drawing still changes it.
        return m_bufferedImage;
    }

    public void dispose()
    {
        // Only the wrapped canvas is disposed; this method leaves the image untouched, and it can
        // still be read afterwards.
        m_canvas.dispose();
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#drawFeatureGeometry(com.zalberio.midev.feature.IFeature, java.lang.String)
     */
    @Override
    public void drawFeatureGeometry(IFeature feature, String geometryColumn)
    {
        // Forwards unchanged; like every interface method below, its behaviour is entirely that of
        // the wrapped canvas.
        m_canvas.drawFeatureGeometry(feature, geometryColumn);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#drawSymbol(com.zalberio.midev.geometry.IPoint)
     */
    @Override
    public void drawSymbol(IPoint point)
    {
        m_canvas.drawSymbol(point);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#drawSymbol(com.zalberio.midev.geometry.IPoint, double)
     */
    @Override
    public void drawSymbol(IPoint point, double heightScaleFactor)
    {
        m_canvas.drawSymbol(point, heightScaleFactor);
    }

    @Override
    public void drawRaster(IRasterDataset rasterDataset)
    {
        // Rasters go through the wrapped canvas onto the same image as the vector content.
        m_canvas.drawRaster(rasterDataset);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#createRenderableLabel(com.zalberio.midev.mapping.labeling.ILabelInfo)
     */
    @Override
    public IRenderableLabel createRenderableLabel(ILabelInfo label)
    {
        return m_canvas.createRenderableLabel(label);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getMapView()
     */
    @Override
    public MapView getMapView()
    {
        return m_canvas.getMapView();
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#createDirectPositionMutator(com.zalberio.midev.geometry.SpatialInfo)
     */
    @Override
    public IDirectPositionMutator createDirectPositionMutator(SpatialInfo spatialInfo)
    {
        // Renderers such as BarLayerRenderer obtain their map-to-canvas point transform here.
        return m_canvas.createDirectPositionMutator(spatialInfo);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getStyle()
     */
    @Override
    public IStyle getStyle()
    {
        return m_canvas.getStyle();
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#setStyle(com.zalberio.midev.style.IStyle)
     */
    @Override
    public void setStyle(IStyle style)
    {
        // getStyle reads from the same wrapped canvas that this writes to.
        m_canvas.setStyle(style);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getFontMetrics(com.zalberio.midev.style.IFont)
     */
    @Override
    public IFontMetrics getFontMetrics(IFont font)
    {
        return m_canvas.getFontMetrics(font);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#fillAndDraw(java.awt.Shape, com.zalberio.midev.unit.PaperUnit)
     */
    @Override
    public void fillAndDraw(Shape shape, PaperUnit paperUnit)
    {
        m_canvas.fillAndDraw(shape, paperUnit);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#fill(java.awt.Shape, com.zalberio.midev.unit.PaperUnit)
     */
    @Override
    public void fill(Shape shape, PaperUnit paperUnit)
    {
        m_canvas.fill(shape, paperUnit);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#draw(java.awt.Shape, com.zalberio.midev.unit.PaperUnit)
     */
    @Override
    public void draw(Shape shape, PaperUnit paperUnit)
    {
        m_canvas.draw(shape, paperUnit);
    }

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#drawSymbol(com.zalberio.midev.unit.PaperPoint)
     */
    @Override
    public void drawSymbol(PaperPoint paperPoint)
    {
        m_canvas.drawSymbol(paperPoint);
    }

	/* (non Javadoc)
	 * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getUnit()
	 */
    @Override
	public PaperUnit getUnit()
	{
	    return m_canvas.getUnit();
	}

	/* (non Javadoc)
	 * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getDPI()
	 */
    @Override
	public int getDPI()
	{
	    // BarLayerRenderer uses this value to convert chart sizes to pixels.
	    return m_canvas.getDPI();
	}

    /* (non Javadoc)
     * @see com.zalberio.midev.mapping.rendering.IMapCanvas#getGraphics2D()
     */
    @Override
    public Graphics2D getGraphics2D()
    {
        // This is the Graphics2D that draws into m_bufferedImage, so hints added through it, such
        // as BarLayerRenderer's antialiasing, persist for later drawing.
        return m_canvas.getGraphics2D();
    }
}
