package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RenderingImageUtilities;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VectorSymbol;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.ScaleDescriptor;

/**
 * Support class for drawing <code>IPointStyle</code>s. Allows for layers to
 * be drawn faster by drawing the collections of symbols once to an image which
 * can subsequently be drawn to the screen in a single operation per IPointStyle
 * object.
 */
public final class PointStyleDrawSupport
{
    /** The source drawing style from which the point style draw object was created */
    private final IPointStyle m_style;

    /** Symbol draw objects which are responsible for rendering each of the individual symbols */
    private final List<ISymbolDraw> m_symbolDrawList;

    /** The DPI at which the objects are being rendered. */
    private final int m_dpi;

    /** Position before transform rectangle. */
    private Rectangle2D m_boundBeforeTransformed;

    /** Position after transform rectangle. */
    private Rectangle2D m_baseBound;
    
    /** Point styles which have been pre-drawn into an image */
    private BufferedImage m_baseImage;
    
    /** The basic AffineTransform object which has been calculated for this point style. */
    private AffineTransform m_pointStyleTransform;

    /** Font Cache to use when drawing labels */
    private final FontCache m_fontCache;
    /**
     * Creates a point style draw object for the specified point style.
     * 
     * @param g the Graphics2DWithDPI.
     * @param style the IPointStyle to be drawn.
     */
    public PointStyleDrawSupport(Graphics2DWithDPI g, IPointStyle style)
    {
        m_dpi = g.getDPI();
        m_fontCache = g.getFontCache();
        
        // CanvasSupport resolves the style first; the resolved instance is what gets compared with
        // NONE and iterated.
        m_style = CanvasSupport.getPointStyle(style);

        // A NONE style cannot be drawn, so construction fails outright rather than producing an
        // empty drawer.
        if (m_style == IPointStyle.NONE)
        {
            throw new RuntimeException("");
        }

        m_symbolDrawList = new ArrayList<ISymbolDraw>();

        // Go through each of the symbols in the style and prepare drawer objects for them
        ISymbol symbol;
        ISymbolDraw symbolDraw;

        Rectangle2D symbolBound;
        for (Iterator<ISymbol> symbolIterator = m_style.iterator(); symbolIterator.hasNext();)
        {
            symbol = symbolIterator.next();
            symbolDraw = createSymbolDraw(g, symbol);

            // Only add non-null symbol draws. These objects are null when they should not be rendered.
            if (symbolDraw != null)
            {
                // The first bound is copied rather than kept, because later unions write into
                // m_boundBeforeTransformed and would otherwise change the symbol's own positioning
                // rectangle.
                if (m_boundBeforeTransformed == null)
                {
                    symbolBound = symbolDraw.getPositioningBound2D();
                    m_boundBeforeTransformed = new Rectangle2D.Double(symbolBound.getMinX(), symbolBound.getMinY(),
                                                                      symbolBound.getWidth(), symbolBound.getHeight());
                }
                else
                {
                    // Union writes its result into the third argument, so the running bound grows
                    // in place.
                    Rectangle2D.union(symbolDraw.getPositioningBound2D(), m_boundBeforeTransformed,
                                      m_boundBeforeTransformed);
                }

                m_symbolDrawList.add(symbolDraw);
            }
        }

        // No renderable symbol was found: m_baseBound stays null and the transform is never built.
        // Callers must check isEmpty before rendering or preparing the base image.
        if (m_boundBeforeTransformed == null)
        {
            return;
        }

        // Draw the box background (if any) one layer behind the symbols. This
        // means that it must be drawn before any of the symbols are drawn. To do that
        // we insert the box background drawer into the first position of the list. The
        // bound is also enlarged to include the margins applied by the box background.
        BoxBackground background = CanvasSupport.getBoxBackground(m_style.getBackground());

        if (background != BoxBackground.NONE)
        {
            // Margins are converted at the target DPI so that the background and the symbol bounds
            // share one pixel space.
            double xMargin =
                CanvasSupport.convertToPixels(background.getXMargin(), Integer.valueOf(g.getDPI()));
            double yMargin =
                CanvasSupport.convertToPixels(background.getYMargin(), Integer.valueOf(g.getDPI()));

            // Create a new rectangle from the current bound enlarged by the pixel margins.
            Rectangle2D marginBoundBeforeTransformed =
                new Rectangle2D.Double(m_boundBeforeTransformed.getMinX() - xMargin,
                                       m_boundBeforeTransformed.getMinY() - yMargin,
                                       m_boundBeforeTransformed.getWidth() + (2.0 * xMargin),
                                       m_boundBeforeTransformed.getHeight() + (2.0 * yMargin));

            // Create the symbol draw object for the box background and insert it into the
            // front of the list using the @0 index in the list.
            VectorSymbol marginVectorSymbol = new VectorSymbol();
            marginVectorSymbol.setShape(marginBoundBeforeTransformed);
            marginVectorSymbol.setAreaStyle(background.getAreaStyle());
            // Index 0 puts the background first in the list, so it is painted before, and
            // therefore under, every symbol.
            m_symbolDrawList.add(0, new VectorSymbolDraw(marginVectorSymbol, m_dpi));

            m_boundBeforeTransformed.setRect(marginBoundBeforeTransformed);

            /* Add border of area style to boundBeforeTransformed */
            IAreaStyle areaStyle = CanvasSupport.getAreaStyle(background.getAreaStyle());
            if (areaStyle != IAreaStyle.NONE)
            {
                ILineStyle lineStyle = CanvasSupport.getLineStyle(areaStyle.getBorder());
                if (lineStyle != ILineStyle.NONE)
                {
                    float[] maxOffsetAndWidth = CanvasSupport.getMaxOffsetAndWidth(lineStyle, g.getDPI());
                    float extraExtent = maxOffsetAndWidth[0] + 0.5F * maxOffsetAndWidth[1];
                    // A zero or negative extent means the border reaches no further than the
                    // margin rectangle, so the margin bound is used unchanged.
                    if (extraExtent <= 0.0)
                    {
                        m_boundBeforeTransformed.setRect(marginBoundBeforeTransformed);
                    }
                    else
                    {
                        // The bound grows by the border's offset plus half its stroke width on
                        // every side, since a stroke is centred on the shape edge. Example: offset
                        // 2 and width 4 give 4 extra pixels per side, so a 20 by 10 bound becomes
                        // 28 by 18.
                        m_boundBeforeTransformed.setRect(marginBoundBeforeTransformed.getMinX() - extraExtent,
                                                         marginBoundBeforeTransformed.getMinY() - extraExtent,
                                                         marginBoundBeforeTransformed.getWidth() + 2.0F * extraExtent,
                                                         marginBoundBeforeTransformed.getHeight() + 2.0F * extraExtent);
                    }
                }
            }
        }

        // Create an affine transform object which can be used for offsetting and rotating all
        // of the symbols by the values specified in the IPointStyle object this ends up
        // being a matrix of the following form:
        //
        //      [ cos(theta)    -sin(theta)     transX  ]
        //      [ sin(theta)    cos(theta)      transY  ]
        //      [ 0             0               1       ]

        AffineTransform transform =
            Graphics2DUtilities.createAffineTransform(m_style.getXOffset(), m_style.getYOffset(),
                                                      m_style.getRotation());

        // There is little point in applying the transform if it is simply doing nothing.
        if (!transform.isIdentity())
        {
            // Save this extra transform which is required.
            m_pointStyleTransform = transform;

            // Set the transform on each of the symbol draw objects.
            for (ISymbolDraw temp : m_symbolDrawList)
            {
                // Every drawer, including the background inserted above, shares the same transform
                // instance, so rotation and offset stay consistent across all symbols.
                temp.setTransformFromIPointStyle(m_pointStyleTransform);
            }

            // Rotation can enlarge the axis-aligned bound. Example: a 10 by 10 box rotated 45
            // degrees gives a bound about 14.1 by 14.1.
            m_baseBound =
                m_pointStyleTransform.createTransformedShape(m_boundBeforeTransformed).getBounds2D();
        }
        else
        {
            // A copy is kept so that later changes to m_boundBeforeTransformed do not move the
            // base bound.
            m_baseBound =
                new Rectangle2D.Double(m_boundBeforeTransformed.getMinX(), m_boundBeforeTransformed.getMinY(),
                                       m_boundBeforeTransformed.getWidth(), m_boundBeforeTransformed.getHeight());
        }
    }

    /**
     * Calculates and sets the position of each of the symbol draw objects relative to
     * the bound of the point style.
     * 
     * @param externalTransform Optional AffineTransform supplied by the rendering environment.
     */
    private void calculateAndSetSymbolDrawRelativeToParent(AffineTransform externalTransform)
    {
        Rectangle2D bound = m_baseBound;

        if (externalTransform != null)
        {
            // Both the whole bound and each sub-bound pass through the same transforms, so their
            // minimum corners can be compared directly.
            bound = externalTransform.createTransformedShape(bound).getBounds2D();
        }

        for (ISymbolDraw symbolDraw : m_symbolDrawList)
        {
            Rectangle2D subBound = symbolDraw.getPositioningBound2D();
            if (m_pointStyleTransform != null)
            {
                subBound = m_pointStyleTransform.createTransformedShape(subBound).getBounds2D();
            }

            if (externalTransform != null)
            {
                subBound = externalTransform.createTransformedShape(subBound).getBounds2D();
            }

            // The offset is each symbol's top-left corner measured from the group's top-left
            // corner. Example: a group min of (-10,-5) and a symbol min of (-4,-5) give (6,0).
            double deltaX = subBound.getMinX() - bound.getMinX();
            double deltaY = subBound.getMinY() - bound.getMinY();
            symbolDraw.setRelativeToParent(deltaX, deltaY);
        }
    }

    /**
     * Creates an ISymbolDraw object which can render the supplied ISymbol. Note that if
     * the supplied ISymbol does not get rendered, null will be returned.
     * 
     * @param g the Graphics2DWithDPI
     * @param symbol The ISymbol for which a ISymbolDraw object should be created
     * @return the ISymbolDraw or null if the symbol is not rendered or cannot be
     * rendered.
     */
    private ISymbolDraw createSymbolDraw(Graphics2DWithDPI g, ISymbol symbol)
    {
        ISymbolDraw symbolDraw = null;

        // The symbol is resolved before the instanceof checks, so NONE comparisons act on the
        // resolved object.
        symbol = CanvasSupport.getSymbol(symbol);

        if (symbol instanceof IBitmapSymbol)
        {
            if (symbol == IBitmapSymbol.NONE)
            {
                symbolDraw = null;
            }
            else
            {
                symbolDraw = new BitmapSymbolDraw(g, (IBitmapSymbol) symbol);
            }
        }
        else if (symbol instanceof IVectorSymbol)
        {
            if (symbol == IVectorSymbol.NONE)
            {
                symbolDraw = null;
            }
            else
            {
                symbolDraw = new VectorSymbolDraw((IVectorSymbol) symbol, m_dpi);
            }
        }
        else if (symbol instanceof IFontSymbol)
        {
            if (symbol == IFontSymbol.NONE)
            {
                symbolDraw = null;
            }
            else
            {
                ArgumentValidator.assertNotNullReference("g", g);

                symbolDraw = new FontSymbolDraw(g, (IFontSymbol) symbol);
            }
        }
        else
        {
            // Any symbol type other than bitmap, vector or font is rejected rather than silently
            // skipped.
            throw new UnsupportedOperationException();
        }

        return symbolDraw;
    }

    /**
     * @return the base bound in the new coordinate system if the AffineTransform
     * is specified.
     */
    public Rectangle2D getBaseBound2D()
    {
        return m_baseBound;
    }

    /**
     * @return true if this point style draw object is empty, otherwise false.
     */
    public boolean isEmpty()
    {
        // m_baseBound is only read after the list is known to be non-empty, and it is set whenever
        // at least one drawer was added.
        return m_symbolDrawList == null || m_symbolDrawList.size() == 0 || m_baseBound.isEmpty();
    }

    /**
     * Prepares the base image. Care must be taken to call this method only in
     * situations where using a base image will improve performance.
     */
    public void prepareBaseImage()
    {
        // Only need to create that objects if we are not empty or the image has not already been created.
        if (m_baseImage == null && !isEmpty())
        {
            // Make sure that the bounds for the symbols relative to the parent are set. The null
            // value here means that no external transform is applied.
            calculateAndSetSymbolDrawRelativeToParent(null);

            // Create the base image to be exactly the same size as the bound.
            m_baseImage =
                new BufferedImage((int) m_baseBound.getWidth(), (int) m_baseBound.getHeight(),
                                  BufferedImage.TYPE_INT_ARGB);

            // Get an "untransformed" graphics object so we can do drawing directly into the new base image.
            Graphics2D g2dLocal = (Graphics2D) m_baseImage.getGraphics();

            try
            {
                // X, Y, rotation are already baked into the symbol draw objects, so each
                // symbol is drawn relative to the origin of the image.
                for (ISymbolDraw symbolDraw : m_symbolDrawList)
                {
                    // Drawing at 0,0 with no external transform places each symbol by its relative
                    // offset alone, which fits the image's origin to the bound's minimum corner.
                    symbolDraw.render(new Graphics2DWithDPI(g2dLocal, m_dpi, m_fontCache), null, 0.0, 0.0);
                }
            }
            finally
            {
                // The graphics object is released even if a symbol throws during drawing.
                g2dLocal.dispose();
            }
        }
    }

    /**
     * @return the position before the transform
     */
    public Rectangle2D getBoundBeforeTransformed()
    {
        return m_boundBeforeTransformed;
    }

    /**
     * @return Returns the associated <code>IPointStyle</code> for this point style draw object.
     */
    public IPointStyle getStyle()
    {
        return m_style;
    }

    /**
     * @return The basic AffineTransform object which has been calculated for this point style.
     */
    public AffineTransform getPointStyleTransform()
    {
        return m_pointStyleTransform;
    }
    
    /**
     * @return Returns the baseImage.
     */
    public BufferedImage getBaseImage()
    {
        return m_baseImage;
    }

    /**
     * Draws the point style at the specified location.
     * 
     * @param g 	The Graphics2DWithDPI object on which to render the point style.
     * @param externalTransform An AffineTransform supplied by the MapContext. This
     * will typically be the internal-to-pixel transform used for ordinary drawing.
     * @param absoluteX The absolute, pixel x coordinate for drawing.
     * @param absoluteY The absolute, pixel y coordinate for drawing.
     */
    public void render(Graphics2DWithDPI g, AffineTransform externalTransform, double absoluteX, double absoluteY)
    {
        // Make sure that the bounds for the symbols relative to the parent are set.
        calculateAndSetSymbolDrawRelativeToParent(externalTransform);
        for (ISymbolDraw symbolDraw : m_symbolDrawList)
        {
            symbolDraw.render(g, externalTransform, absoluteX, absoluteY);
        }
    }

    /**
     * Private helper class used by all ISymbolDraw implementations.
     */
    private static class SymbolDrawSupport
    {
        private ISymbol m_symbol;

        private AffineTransform m_transform;

        private AffineTransform m_transformFromIPointStyle;

        private Rectangle2D m_rectangleForPositioning;

        private Rectangle2D m_rectangleSimulateSymbol;

        private double m_relativeToParentX;

        private double m_relativeToParentY;

        /**
         * Create an instance of SymbolDrawSupport.
         */
        public SymbolDrawSupport(ISymbol symbol)
        {
            m_symbol = symbol;

            AffineTransform transform =
                Graphics2DUtilities.createAffineTransform(m_symbol.getXOffset(), m_symbol.getYOffset(),
                                                          m_symbol.getRotation());

            if (transform.isIdentity() == false)
            {
                m_transform = transform;
            }
        }

        /**
         * Gets the boundary rectangle that is used to do the positioning of the symbol
         * when rendering. It is centred on the origin and includes the symbol's own
         * offset and rotation, if any.
         * 
         * @return rotated and transformed rectangle
         */
        public Rectangle2D getPositioningBound2D()
        {
            return m_rectangleForPositioning;
        }

        /**
         * Sets the transform.
         * 
         * @param transform the AffineTransform
         */
        public void setTransformFromIPointStyle(AffineTransform transform)
        {
            m_transformFromIPointStyle = transform;
        }

        /**
         * Sets the position of the symbol relative to the parent bound, in pixels.
         * 
         * @param x x coordinate for drawing.
         * @param y y coordinate for drawing.
         */
        public void setRelativeToParent(double x, double y)
        {
            m_relativeToParentX = x;
            m_relativeToParentY = y;
        }

        /**
         * Combine transforms. If offset or rotation exists, combine them with the
         * rotation + offset.
         * 
         * @param externalTransform AffineTransform passed in e.g. MapCanvas internal to
         * pixel
         * @return combinedTransform consolidated and combined transform.
         */
        public AffineTransform combineTransforms(AffineTransform externalTransform)
        {
            AffineTransform xform = null;

            // If there are any transforms, build up a composite, otherwise null.
            if (m_transform != null || m_transformFromIPointStyle != null || externalTransform != null)
            {
                xform = new AffineTransform();

                if (externalTransform != null)
                {
                    // Concatenation order makes the symbol's own transform act first, then the
                    // point style's, then the external one, matching the order used in
                    // calculateDrawingPoint.
                    xform.concatenate(externalTransform);
                }

                if (m_transformFromIPointStyle != null)
                {
                    xform.concatenate(m_transformFromIPointStyle);
                }

                if (m_transform != null)
                {
                    xform.concatenate(m_transform);
                }
            }

            return xform;
        }

        /**
         * Calculates the drawing point for a symbol.
         * 
         * @param externalTransform Optional external transform obtained from map context.
         * @param x new x point to draw at.
         * @param y new y point to draw at.
         * @return the calculated point.
         */
        public Point2D calculateDrawingPoint(AffineTransform externalTransform,
                                             double x,
                                             double y)
        {
            Rectangle2D mbrRect = m_rectangleSimulateSymbol;

            // Calculate the MBR of the symbol.
            if (m_transform != null)
            {
                mbrRect = m_transform.createTransformedShape(mbrRect).getBounds2D();
            }

            if (m_transformFromIPointStyle != null)
            {
                mbrRect = m_transformFromIPointStyle.createTransformedShape(mbrRect).getBounds2D();
            }

            if (externalTransform != null)
            {
                mbrRect = externalTransform.createTransformedShape(mbrRect).getBounds2D();
            }

            // Calculate the parent relative position that the point should be drawn 
            // at in order for the final symbol to be drawn at the correct location.
            double drawingPointX = x + m_relativeToParentX - mbrRect.getMinX();
            double drawingPointY = y + m_relativeToParentY - mbrRect.getMinY();

            return new Point2D.Double(drawingPointX, drawingPointY);
        }

        /**
         * @return the symbol
         */
        public ISymbol getSymbol()
        {
            return m_symbol;
        }

        /**
         * Prepares the bound for positioning (in its original coordinate system).
         * 
         * @param width the pixel width of the symbol (unrotated, untransformed).
         * @param height the pixel height of the symbol (unrotated, untransformed).
         */
        public void prepareRectangleForPositioning(double width, double height)
        {
            // The rectangle is centred on the origin, so a symbol's position is the centre of its
            // unrotated extent.
            m_rectangleForPositioning = new Rectangle2D.Double(-0.5 * width, -0.5 * height, width, height);

            if (m_transform != null)
            {
                m_rectangleForPositioning =
                    m_transform.createTransformedShape(m_rectangleForPositioning).getBounds2D();
            }
        }

        /**
         * Sets the rectangle simulate symbol.
         * 
         * @param rect the rect to set
         */
        public void setRectangleSimulateSymbol(Rectangle2D rect)
        {
            m_rectangleSimulateSymbol = rect;
        }
    }

    /**
     * Custom private interface for drawing symbol objects.
     */
    private interface ISymbolDraw
    {
        /**
         * Draws the symbol at the specified location.
         * 
         * @param g The Graphics2DWithDPI object on which to render the point style.
         * @param externalTransform An AffineTransform supplied by the MapContext. This
         * will typically be the internal-to-pixel transform used for ordinary drawing.
         * @param absoluteX The absolute, pixel x coordinate for drawing.
         * @param absoluteY The absolute, pixel y coordinate for drawing.
         */
        void render(Graphics2DWithDPI g, AffineTransform externalTransform, double absoluteX, double absoluteY);

        /**
         * @return the rectangle object used for positioning.
         */
        Rectangle2D getPositioningBound2D();

        /**
         * Sets the point style's transform.
         * 
         * @param transform The AffineTransform object representing the point style offsets.
         */
        void setTransformFromIPointStyle(AffineTransform transform);

        /**
         * Sets the position of this symbol relative to the bound of the point style.
         * 
         * @param x x coordinate for drawing.
         * @param y y coordinate for drawing.
         */
        void setRelativeToParent(double x, double y);
    }

    /**
     * Symbol draw object which handles drawing the characters from a IFontSymbol.
     */
    private static final class FontSymbolDraw implements ISymbolDraw
    {
        private SymbolDrawSupport m_support;

        /**
         * Create an instance of FontSymbolDraw.
         * 
         * @param g the Graphics2DWithDPI
         * @param symbol to draw.
         */
        public FontSymbolDraw(Graphics2DWithDPI g, IFontSymbol symbol)
        {
            m_support = new SymbolDrawSupport(symbol);
            initialize(g);
        }

        /**
         * Initializes the object.
         * 
         * @param g the Graphics2DWithDPI
         */
        private void initialize(Graphics2DWithDPI g)
        {
            IFontSymbol symbol = (IFontSymbol) m_support.getSymbol();
            IFont font = CanvasSupport.getFont(symbol);
            String chars = CanvasSupport.getChars(symbol);

            Graphics2DCanvasTextSupport canvasTextSupport = new Graphics2DCanvasTextSupport(g);
            IRenderableLabel renderableLabel =
                canvasTextSupport.createRenderableLabel(new StyledText(chars, font, Locale.getDefault()),
                                                        new DirectPosition(0.0, 0.0), null,
                                                        HorizontalAlignment.LEFT, VerticalAlignment.BASELINE, false,
                                                        null);
            DoubleRect doubleRect = renderableLabel.getBounds().getMBR();
            double width = doubleRect.width();
            double height = doubleRect.height();

            // The y origin follows the label's MBR, since baseline alignment puts glyphs mostly
            // above y=0.
            m_support.setRectangleSimulateSymbol(new Rectangle2D.Double(0.0, doubleRect.getMinY(), width, height));
            m_support.prepareRectangleForPositioning(width, height);
        }

        /**
         * Render.
         * 
         * @param g the Graphics2DWithDPI.
         * @param externalTransform Optional external transform obtained from map context.
         * @param absoluteX new x point to draw at.
         * @param absoluteY new y point to draw at.
         */
        public void render(Graphics2DWithDPI g, AffineTransform externalTransform, double absoluteX, double absoluteY)
        {
            AffineTransform xform = m_support.combineTransforms(externalTransform);
            Point2D drawingPoint = m_support.calculateDrawingPoint(externalTransform, absoluteX, absoluteY);

            AffineTransform oldTransform = g.getGraphics().getTransform();

            IFontSymbol symbol = (IFontSymbol) m_support.getSymbol();
            Graphics2DUtilities.draw(g, new PaperPoint(drawingPoint.getX(), drawingPoint.getY(), PaperUnit.POINT),
                                     symbol, xform, false);
            // The previous transform is put back so the draw call's changes to it do not leak into
            // later drawing.
            g.getGraphics().setTransform(oldTransform);
        }

        /**
         * @return the bounds used for positioning in 2D coords.
         */
        public Rectangle2D getPositioningBound2D()
        {
            return m_support.getPositioningBound2D();
        }

        /**
         * @param transform the transform to set
         */
        public void setTransformFromIPointStyle(AffineTransform transform)
        {
            m_support.setTransformFromIPointStyle(transform);
        }

        /**
         * @param x the x position relative to a parent
         * @param y the y position relative to a parent
         */
        public void setRelativeToParent(double x, double y)
        {
            m_support.setRelativeToParent(x, y);
        }
    }

    /**
     * Handles the drawing of IBitmapSymbol objects onto the screen. This actually
     * implements the following features:
     * <ul>
     * <li>offsetting the bitmaps by the symbol's XOffset and YOffset</li>
     * <li>rotating it's bitmaps by the symbol's rotation value</li>
     * <li>scaling the bitmaps so that they are a fixed pixel size</li>
     * <li>adjusting the colors of the bitmap.</li>
     * </ul>
     */
    private static final class BitmapSymbolDraw implements ISymbolDraw
    {
        private RenderedImage m_image;

        private SymbolDrawSupport m_support;

        /**
         * Create an instance of BitmapSymbolDraw.
         * 
         * @param g the Graphics2DWithDPI
         * @param symbol to draw.
         */
        public BitmapSymbolDraw(Graphics2DWithDPI g, IBitmapSymbol symbol)
        {
            m_support = new SymbolDrawSupport(symbol);
            initialize(g.getDPI());
        }

        /**
         * Initializes the object.
         * 
         * @param dotsPerInch intended rendering dpi
         */
        private void initialize(int dotsPerInch)
        {
            IBitmapSymbol symbol = (IBitmapSymbol) m_support.getSymbol();

            // Get the RenderedImage referred to by the URI in the symbol.

            RenderedImage image = RenderingImageUtilities.getRenderedImage(symbol.getURI());

            // Adujst colour if a colour adjust set has been specified
            ColorAdjustmentSet cas = symbol.getColorAdjustments();
            if (cas != null)
            {
                image = RenderingImageUtilities.adjustColors(cas, image);
            }
            
            // The image that we have obtained may need to be scaled.

            IBitmapSymbol.Length symbolHeight = symbol.getHeight();
            if (symbolHeight != null)
            {
                // We have to scale the image according to the height and the
                // original aspect ratio. Note that if the height is IBitmapSymbol.NATIVE
                // then the height we use is specified by the bitmap's natural resolution
                // relative to the typical 96 dpi screen.

                double imageAspectRatio = (double) image.getWidth() / (double) image.getHeight();
                double symbolHeightValue;

                if (symbolHeight != IBitmapSymbol.Length.NATIVE)
                {
                    symbolHeightValue = symbolHeight.getLength()
                            * PaperUnit.calculateConversionFactor(symbol.getUnit(),
                                                                                           PaperUnit.PIXEL,
                                                                                           dotsPerInch);
                }
                else
                {
                    // A NATIVE height scales the pixel height by dpi/96. Example: 32 pixels at 192
                    // dpi becomes 64.
                    symbolHeightValue = image.getHeight() * (dotsPerInch / (double) PaperUnit.DEFAULT_DPI);
                }

                double width = symbolHeightValue * imageAspectRatio;

                // Set the interpolation and border rendering hints.
                RenderingHints rh =
                    new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

                // Create the scaled image.
                RenderedOp renderedOp =
                    ScaleDescriptor.create(image, (float) (width / (double) image.getWidth()),
                                           (float) symbolHeightValue / (float) image.getHeight(), 0.0F, 0.0F,
                                           Interpolation.getInstance(Interpolation.INTERP_BILINEAR), rh);

                image = renderedOp.getAsBufferedImage();

            }

            int width = image.getWidth();
            int height = image.getHeight();

            // save the bound used to help position the symbol.
            m_support.setRectangleSimulateSymbol(new Rectangle2D.Double(0.0, 0.0, width - 1, height - 1));
            m_support.prepareRectangleForPositioning(width, height);

            m_image = image;
        }

        /**
         * Render the symbol.
         * 
         * @param g the Graphics2DWithDPI
         * @param externalTransform Optional external transform obtained from map context.
         * @param absoluteX new x point to draw at.
         * @param absoluteY new y point to draw at.
         */
        public void render(Graphics2DWithDPI g, AffineTransform externalTransform, double absoluteX, double absoluteY)
        {
            // Get the transform to use for drawing the symbol.
            AffineTransform xform = m_support.combineTransforms(externalTransform);

            // Calculate the position that we will draw the bitmap (based on position
            // before transform).
            Point2D drawingPoint = m_support.calculateDrawingPoint(externalTransform, absoluteX, absoluteY);

            // Now we can draw the bitmap.
            if (xform != null)
            {
                // Create the translation that is needed to position the image.
                xform.preConcatenate(AffineTransform.getTranslateInstance(drawingPoint.getX(),
                                                                          drawingPoint.getY()));

                g.getGraphics().drawRenderedImage(m_image, xform);
            }
            else
            {
                g.getGraphics().drawRenderedImage(m_image,
                                                  AffineTransform.getTranslateInstance(drawingPoint.getX(),
                                                                                       drawingPoint.getY()));
            }
        }

        /**
         * Returns the positioning bound used for positioning in 2D coordinate system.
         * 
         * @return the 2D bound used for positioning.
         */
        public Rectangle2D getPositioningBound2D()
        {
            return m_support.getPositioningBound2D();
        }

        /**
         * @param transform the transform to set
         */
        public void setTransformFromIPointStyle(AffineTransform transform)
        {
            m_support.setTransformFromIPointStyle(transform);
        }

        /**
         * @param x x position relative to parent
         * @param y y position relative to parent
         */
        public void setRelativeToParent(double x, double y)
        {
            m_support.setRelativeToParent(x, y);
        }
    }

    /**
     * Symbol draw object which handles drawing of IVectorSymbol objects.
     */
    private static final class VectorSymbolDraw implements ISymbolDraw
    {
        private Shape m_shape;

        private SymbolDrawSupport m_support;

        /**
         * Create an instance of VectorSymbolDraw.
         * 
         * @param symbol to draw.
         * @param dotsPerInch intended rendering dpi.
         */
        public VectorSymbolDraw(IVectorSymbol symbol, int dotsPerInch)
        {
            m_support = new SymbolDrawSupport(symbol);
            initialize(dotsPerInch);
        }

        /**
         * Initializes the object.
         * 
         * @param dotsPerInch intended rendering dpi
         */
        private void initialize(int dotsPerInch)
        {
            IVectorSymbol symbol = (IVectorSymbol) m_support.getSymbol();
            // The shape is shifted to a zero based position further below.
            m_shape = symbol.getShape();

            // Just in case the user specified a NULL shape. In which case use the default.
            if (m_shape == null)
            {
                m_shape = CanvasSupport.DEFAULT_VECTOR_SYMBOL.getShape();
            }
            float offset = 0.0f;
            float strokeWidth = 0.0f;

            // Get the offset and width from the linestyle (if it exists).
            ILineStyle lineStyle = CanvasSupport.getBorder(symbol.getAreaStyle());

            if (lineStyle != ILineStyle.NONE)
            {
                // Using single value for offset and width for stroke
                float[] offsetAndWidth = CanvasSupport.getMaxOffsetAndWidth(lineStyle, dotsPerInch);
                offset = offsetAndWidth[0];
                strokeWidth = offsetAndWidth[1];
            }
            // If there is scaling required for the shape then we apply it now.
            double scaleFactor = 1.0;
            double extraExtent = offset + (0.5 * strokeWidth);

            if (symbol.getSize() != null)
            {
                // Scale to the specified size while noting that the shape we are scaling could be zero based.
                double originalHeight = m_shape.getBounds2D().getHeight();
                // Convert the size in symbol unit to pixels.
                double symbolHeight = CanvasSupport.convertToPixels(symbol.getSize(), Integer.valueOf(dotsPerInch));

                // apply offset
                if (extraExtent > 0.0)
                {
                    // The border extent is subtracted from both sides so that the stroked shape,
                    // not just its geometry, fits the requested size.
                    symbolHeight -= (2 * extraExtent);
                }
                scaleFactor = symbolHeight / originalHeight;
            }

            // A non-positive scale factor is ignored.
            if (scaleFactor <= 0.0)
            {
                scaleFactor = 1.0;
            }

            // There is no point in scaling by 1.0
            if (scaleFactor != 1.0)
            {
                AffineTransform scale = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
                m_shape = scale.createTransformedShape(m_shape);
            }

            // If this symbol takes account of a linestring offset and width then we need to
            // adjust the bounding rectangle.
            // This bounding rectangle is used to determine the amount of translation
            // required to translate the origin of rotation to (0,0).

            Rectangle2D boundAfterScale =
                new Rectangle2D.Double(m_shape.getBounds2D().getMinX(), m_shape.getBounds2D().getMinY(),
                                       m_shape.getBounds2D().getWidth(), m_shape.getBounds2D().getHeight());
            if (extraExtent > 0.0)
            {
                // Enlarge the bound on every side by the border extent.
                boundAfterScale.setRect(boundAfterScale.getMinX() - extraExtent, boundAfterScale.getMinY() - extraExtent,
                                        boundAfterScale.getWidth() + (2.0 * extraExtent),
                                        boundAfterScale.getHeight() + (2.0 * extraExtent));
            }

            // Now translate the shape so that the rotation can be performed around the
            // correct origin.
            double translationX = -boundAfterScale.getMinX();
            double translationY = -boundAfterScale.getMinY();
            AffineTransform translate = AffineTransform.getTranslateInstance(translationX, translationY);
            // The shape is moved so that the corner of its bound sits at 0,0, matching the
            // simulated rectangle.
            m_shape = translate.createTransformedShape(m_shape);

            double width = boundAfterScale.getWidth();
            double height = boundAfterScale.getHeight();

            // save the bound used to help position the symbol.
            m_support.setRectangleSimulateSymbol(new Rectangle2D.Double(0.0, 0.0, width, height));
            m_support.prepareRectangleForPositioning(width, height);
        }

        /**
         * Renders the symbol.
         * 
         * @param g the Graphics2DWithDPI
         * @param externalTransform Optional external transform obtained from map context.
         * @param absoluteX new x point to draw at.
         * @param absoluteY new y point to draw at.
         */
        public void render(Graphics2DWithDPI g, AffineTransform externalTransform, double absoluteX, double absoluteY)
        {
            // Get the transform to use.
            AffineTransform xform = m_support.combineTransforms(externalTransform);

            // Calculate the position that we will draw the shape (based on position
            // before transform).
            Point2D drawingPoint = m_support.calculateDrawingPoint(externalTransform, absoluteX, absoluteY);

            // Create the translation that is needed to position the shape.
            if (xform != null)
            {
                xform.preConcatenate(AffineTransform.getTranslateInstance(drawingPoint.getX(),
                                                                          drawingPoint.getY()));
            }
            else
            {
                xform = AffineTransform.getTranslateInstance(drawingPoint.getX(), drawingPoint.getY());
            }

            AffineTransform oldTransform = g.getGraphics().getTransform();

            IVectorSymbol symbol = (IVectorSymbol) m_support.getSymbol();
            IAreaStyle areaStyle = CanvasSupport.getAreaStyle(symbol.getAreaStyle());
            if (areaStyle != IAreaStyle.NONE)
            {
                Graphics2DUtilities.fill(g.getGraphics(), xform, m_shape, CanvasSupport.getInterior(areaStyle));
                Graphics2DUtilities.draw(g, xform, m_shape, CanvasSupport.getLineStyle(areaStyle.getBorder()),
                                         xform.getScaleY());
            }
            g.getGraphics().setTransform(oldTransform);
        }

        /**
         * @return the pos bound used for positioning.
         */
        public Rectangle2D getPositioningBound2D()
        {
            return m_support.getPositioningBound2D();
        }

        public void setTransformFromIPointStyle(AffineTransform transform)
        {
            m_support.setTransformFromIPointStyle(transform);
        }

        public void setRelativeToParent(double x, double y)
        {
            m_support.setRelativeToParent(x, y);
        }
    }
}
