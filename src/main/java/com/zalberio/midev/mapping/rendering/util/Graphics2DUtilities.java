package com.zalberio.midev.mapping.rendering.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RenderingImageUtilities;
import com.zalberio.midev.mapping.rendering.Graphics2DCanvasMarkerPlacementSupport;
import com.zalberio.midev.mapping.rendering.Graphics2DCanvasTextSupport;
import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.ParallelShape;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.Dash;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IMarkerPlacement;
import com.zalberio.midev.style.ImagePaint;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;

/**
 * Utility methods for dealing with Graphics2D objects.
 */
public class Graphics2DUtilities {

    /**
     * Textures are keyed by ImagePaint, so equal keys share one TexturePaint; at most 10 are held
     * and older ones are evicted and reloaded on demand.
     */
    private static final LoadingCache<ImagePaint, TexturePaint> TEXTURE_PAINT = CacheBuilder.newBuilder()
            .maximumSize(10)
            .build(new CacheLoader<ImagePaint, TexturePaint>() {
                public TexturePaint load(ImagePaint key) throws Exception {
                    BufferedImage bufferedImage = RenderingImageUtilities.getRenderedImage(key.getURI());

                    ColorAdjustmentSet colorAdjustmentSet = key.getColorAdjustmentSet();
                    if (colorAdjustmentSet != null) {
                        // Adjustment is applied before the TexturePaint is built, so the cached
                        // texture already holds the adjusted colours.
                        bufferedImage = RenderingImageUtilities.adjustColors(colorAdjustmentSet, bufferedImage);
                    }

                    // The anchor is one image in size at the origin, so the texture tiles at its
                    // native pixel size from device origin, not from the shape.
                    Rectangle2D rect2D = new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
                    return new TexturePaint(bufferedImage, rect2D);
                }
            });

    /** don't allow ctor */
    private Graphics2DUtilities() {
    }

    /**
     * Does a ring cross a ring.
     *
     * @param ring1  outer ring of one polygon
     * @param mbr1  MBR of the above
     * @param ring2  outer ring of other polygon
     * @param mbr2  MBR of the above
     * @return true if rings cross, false if they do not.
     */
    public static boolean isRingCrossRing(final double[] ring1, final DoubleRect mbr1, final double[] ring2, final DoubleRect mbr2) {
        // Disjoint bounding boxes cannot cross, which skips the quadratic segment test.
        if (!mbr2.intersects(mbr1)) {
            return false;
        }

        // check to see if any segment of one ring intersects a segment of the other
        boolean bIntersects = false;
        // Rings are flat x,y arrays with at least one point; starting from the last point closes
        // the ring without it being repeated.
        double lastInnerX = ring1[ring1.length - 2];
        double lastInnerY = ring1[ring1.length - 1];

        // Every edge of ring1 is tested against every edge of ring2, stopping at the first hit;
        // cost is the product of the point counts.
        for (int i = 0; (!bIntersects) && (i < ring1.length); i += 2) {
            final double curInnerX = ring1[i];
            final double curInnerY = ring1[i + 1];
            // The outer "last" point is reset for each inner edge so ring2 is walked as a closed
            // ring each time.
            double lastOuterX = ring2[ring2.length - 2];
            double lastOuterY = ring2[ring2.length - 1];

            for (int ii = 0; (!bIntersects) && (ii < ring2.length); ii += 2) {
                final double curOuterX = ring2[ii];
                final double curOuterY = ring2[ii + 1];

                bIntersects = isLineCrossLine(lastInnerX, lastInnerY, curInnerX, curInnerY, lastOuterX, lastOuterY, curOuterX, curOuterY);

                lastOuterX = curOuterX;
                lastOuterY = curOuterY;
            }
            lastInnerX = curInnerX;
            lastInnerY = curInnerY;
        }

        // if no segments intersect see if one completely inside the other.
        // Take a point of each ring and see if it's inside the other
        if (!bIntersects) {
            // With no edge crossings, the rings are either disjoint or one contains the other, so
            // testing one vertex of each settles it.
            bIntersects = isPointInRing(ring1[0], ring1[1], ring2, mbr2);
            if (!bIntersects) {
                bIntersects = isPointInRing(ring2[0], ring2[1], ring1, mbr1);
            }
        }
        return bIntersects;
    }

    // Segment intersection test with a bounding box screening test first.
    private static boolean isLineCrossLine(final double beg1x, final double beg1y, final double end1x, final double end1y, final double beg2x, final double beg2y, final double end2x, final double end2y) {
        double min1x = Math.min(beg1x, end1x);
        double min2x = Math.min(beg2x, end2x);
        double min1y = Math.min(beg1y, end1y);
        double min2y = Math.min(beg2y, end2y);

        double max1x = Math.max(beg1x, end1x);
        double max2x = Math.max(beg2x, end2x);
        double max1y = Math.max(beg1y, end1y);
        double max2y = Math.max(beg2y, end2y);

        // Box rejection avoids the cross-product work of Line2D for segments that are plainly
        // apart.
        if ((max1x < min2x) || (min1x > max2x)
            || (max1y < min2y) || (min1y > max2y)) {
            return false;
        }

        // Touching or collinear overlapping segments count as intersecting.
        return Line2D.linesIntersect(beg1x, beg1y, end1x, end1y, beg2x, beg2y, end2x, end2y);
    }

    // Even-odd crossing test: is the point inside the ring.
    private static boolean isPointInRing(final double x, final double y, final double[] ring, final DoubleRect mbr) {

        // A point outside the bounding box cannot be inside the ring.
        if (!mbr.contains(x, y)) {
            return false;
        }
        int hits = 0;
        // As in the crossing test, the closing edge runs from the last point back to the first.
        double lastx = ring[ring.length - 2];
        double lasty = ring[ring.length - 1];
        double curx;
        double cury;

        // Walk the edges of the polygon
        for (int i = 0; i < ring.length; lastx = curx, lasty = cury, i += 2) {
            curx = ring[i];
            cury = ring[i + 1];

            // Horizontal edges never change the crossing count and would divide by zero below.
            if (cury == lasty) {
                continue;
            }

            double leftx;
            // Only edges with some part right of the point can be crossed by a ray cast in +x.
            if (curx < lastx) {
                if (x >= lastx) {
                    continue;
                }
                leftx = curx;
            } else {
                if (x >= curx) {
                    continue;
                }
                leftx = lastx;
            }

            double test1;
            double test2;
            if (cury < lasty) {
                // The half-open range counts a vertex shared by two edges once, not twice.
                if (y < cury || y >= lasty) {
                    continue;
                }
                // Point left of the whole edge: the ray surely crosses it.
                if (x < leftx) {
                    hits++;
                    continue;
                }
                test1 = x - curx;
                test2 = y - cury;
            } else {
                if (y < lasty || y >= cury) {
                    continue;
                }
                if (x < leftx) {
                    hits++;
                    continue;
                }
                test1 = x - lastx;
                test2 = y - lasty;
            }

            // Compares the point's x with the edge's x at height y, relative to the lower
            // endpoint; a ray start left of that x is a crossing.
            if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
                hits++;
            }
        }

        // Odd crossing count means inside.
        return ((hits & 1) != 0);
    }

    /**
     * Create a Paint object based on the input paint descriptor and the shape.
     *
     * @param paintLikeObject  the paint descriptor (either Color or ImagePaint)
     * @param shape  the shape
     * @return the appropriate Paint object (either Color or TexturePaint).
     */
    public static Paint createPaint(final Object paintLikeObject, final Shape shape) {
        // Any failure, including texture loading, is rethrown as a MapInfoRuntimeException.
        try {
            if (paintLikeObject instanceof Color) {
                return (Color) paintLikeObject;
            } else if (paintLikeObject instanceof ImagePaint) {
                return createTexturePaint((ImagePaint) paintLikeObject);
            }
        } catch (Throwable t) {
            throw new MapInfoRuntimeException("ComEx_EmptyMessage", t);
        }
        // Reached for any type other than Color or ImagePaint; a null paint here raises
        // NullPointerException from getClass.
        throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[] {"IPaint", paintLikeObject.getClass()});
    }

    /**
     * Set the alpha of the Graphics object.
     *
     * @param g  the Graphics object
     * @param opacity  the alpha 0 - 1
     */
    public static void setComposite(final Graphics2D g, final Number opacity) {
        // Sets the composite on the Graphics2D and leaves it set; later drawing keeps this alpha
        // until changed.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity.floatValue()));
    }

    /**
     * Create a TexturePaint object for use within a graphics2d.setPaint() call.
     *
     * @param imagePaint  the ImagePaint (URI of the image and optional colour adjustments)
     * @return the TexturePaint
     */
    public static TexturePaint createTexturePaint(final ImagePaint imagePaint) throws IOException {
        // getUnchecked wraps loader failures in an unchecked exception, so the declared
        // IOException is not thrown from this call.
        return TEXTURE_PAINT.getUnchecked(imagePaint);
    }

    /**
     * Convert a LineCap constant to its associated value in the
     * java.awt.BasicStroke class.
     *
     * @param lineCap  the LineCap
     * @return the value as defined in java.awt.BasicStroke.
     */
    public static int getBasicStrokeLineCap(final ILineRendition.LineCap lineCap) {
        if (lineCap == null) {
            throw new MapInfoRuntimeException("ComEx_NullParameter", new Object[] {"lineCap"});
        }
        switch (lineCap) {
        case BUTT:
            return BasicStroke.CAP_BUTT;
        case ROUND:
            return BasicStroke.CAP_ROUND;
        case SQUARE:
            return BasicStroke.CAP_SQUARE;
        default:
            throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[] {"lineCap", lineCap});
        }
    }

    /**
     * Convert a LineJoin constant to its associated value in the
     * java.awt.BasicStroke class.
     *
     * @param lineJoin  the LineJoin
     * @return the value as defined in java.awt.BasicStroke.
     */
    public static int getBasicStrokeLineJoin(final ILineRendition.LineJoin lineJoin) {
        if (lineJoin == null) {
            throw new MapInfoRuntimeException("ComEx_NullParameter", new Object[] {"lineJoin"});
        }
        switch (lineJoin) {
        case BEVEL:
            return BasicStroke.JOIN_BEVEL;
        case MITER:
            return BasicStroke.JOIN_MITER;
        case ROUND:
            return BasicStroke.JOIN_ROUND;
        default:
            throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[] {"lineJoin", lineJoin});
        }
    }

    /**
     * Draw the supplied shape using the supplied style.
     *
     * @param g  the Graphics object for drawing.
     * @param shape  the Shape
     * @param lineStyle  the LineStyle
     */
    public static void draw(final Graphics2DWithDPI g, final Shape shape, final ILineStyle lineStyle) {
        draw(g, null, shape, lineStyle);
    }

    /**
     * Draw the supplied transformed shape using the supplied style.
     *
     * @param g  the Graphics object for drawing.
     * @param xform  the AffineTransform to apply to shape before drawing
     * @param shape  the Shape
     * @param lineStyle  the LineStyle
     */
    public static void draw(final Graphics2DWithDPI g, final AffineTransform xform, final Shape shape, final ILineStyle lineStyle) {
        draw(g, xform, shape, lineStyle, 1.0);
    }

    /**
     * Draw the supplied transformed shape using the supplied style.
     *
     * @param g  the Graphics object for drawing.
     * @param xform  the AffineTransform to apply to shape before drawing
     * @param shape  the Shape
     * @param lineStyle  the LineStyle
     * @param offsetScaleFactor  a factor to multiply the offset by - in effect -1 means reverse the side for which the offset is applied.
     */
    public static void draw(final Graphics2DWithDPI g, final AffineTransform xform, final Shape shape, final ILineStyle lineStyle, final double offsetScaleFactor) {
        // Identity check against the shared NONE instance; other empty styles still iterate.
        if (lineStyle == ILineStyle.NONE) {
            return;
        }

        // Renditions are drawn in iteration order, so later ones paint over earlier ones.
        for (ILineRendition rendition : lineStyle) {
            draw(g, xform, shape, rendition, offsetScaleFactor);
        }
    }

    /**
     * Draw the supplied transformed shape using the supplied line rendition.
     *
     * @param g  the Graphics object for drawing.
     * @param xform  the AffineTransform to apply to shape before drawing
     * @param shape  the Shape
     * @param lineRendition  the ILineRendition
     * @param offsetScaleFactor  a factor to multiply the offset by - in effect -1 means reverse the side for which the offset is applied.
     */
    public static void draw(final Graphics2DWithDPI g, final AffineTransform xform, Shape shape, final ILineRendition lineRendition, final double offsetScaleFactor) {
        if (lineRendition == ILineRendition.NONE) {
            return;
        }

        final PaperLength offset = CanvasSupport.getOffset(lineRendition);
        // A factor of -1 moves the parallel line to the other side of the shape.
        double scaledOffset = CanvasSupport.convertToPixels(offset, g.getDPI()) * offsetScaleFactor;
        // if the offset is equivalent to less than half a pixel, there is nothing to do.
        if (Math.abs(scaledOffset) >= 0.5) {
            // The offset is applied in untransformed coordinates, before xform.
            shape = new ParallelShape(shape, scaledOffset, 0);
        }
        if (xform != null) {
            shape = xform.createTransformedShape(shape);
        }
        final Number opacity = CanvasSupport.getOpacity(lineRendition);
        // Zero opacity skips the stroke but markers below are still drawn.
        if (opacity.floatValue() > 0.0f) {
            setComposite(g.getGraphics(), opacity);

            float[] dashes = null;
            float dashPhase = 0;
            Dash dash = CanvasSupport.getDash(lineRendition);
            // Dash lengths and phase are converted from the dash's own unit to pixels at the
            // output DPI.
            if (dash != Dash.NONE) {
                dashes = CanvasSupport.convertToPixels(dash.getDashes(), dash.getUnit(), g.getDPI());
                dashPhase = (float) PaperUnit.convert(dash.getDashOffset(), dash.getUnit(), PaperUnit.PIXEL, g.getDPI());
            }

            // Stroke width, dashes and offset are in pixels, and the stroke is built after the
            // shape was transformed, so xform does not scale the line width.
            BasicStroke basicStroke = new BasicStroke((float) CanvasSupport.convertToPixels(CanvasSupport.getWidth(lineRendition), g.getDPI()),
                    getBasicStrokeLineCap(CanvasSupport.getLineCap(lineRendition)),
                    getBasicStrokeLineJoin(CanvasSupport.getLineJoin(lineRendition)),
                    CanvasSupport.getMiterLimit(lineRendition).floatValue(),
                    dashes, dashPhase);
            g.getGraphics().setStroke(basicStroke);
            Paint paint = createPaint(CanvasSupport.getStroke(lineRendition), shape);
            g.getGraphics().setPaint(paint);
            // Stroke, paint and composite are left set on the Graphics2D afterwards.
            g.getGraphics().draw(shape);
        }
        
        // deal with marker placement
        IMarkerPlacement markerPlacement = CanvasSupport.getMarkerPlacement(lineRendition.getMarkerPlacement());
        if (markerPlacement != IMarkerPlacement.NONE) {            
            // Markers follow the offset and transformed shape, not the original.
            Graphics2DCanvasMarkerPlacementSupport.draw(g, markerPlacement, shape);
        }
    }

    /**
     * Draw the supplied transformed shape using the supplied line rendition.
     *
     * @param g  the Graphics object for drawing.
     * @param xform  the AffineTransform to apply to shape before drawing
     * @param shape  the Shape
     * @param lineRendition  the ILineRendition
     */
    public static void draw(final Graphics2DWithDPI g, final AffineTransform xform, final Shape shape, final ILineRendition lineRendition) {
        draw(g, xform, shape, lineRendition, 1.0);
    }

    /**
     * Draw the supplied text symbol at the paper point.
     *
     * @param g  the Graphics  object onto which to draw
     * @param point  the point at which to draw the symbol
     * @param fontSymbol  the symbol to draw
     */
    public static void draw(final Graphics2DWithDPI g, final PaperPoint point, final IFontSymbol fontSymbol) {
        // Converts the point from its own paper unit to points at the output DPI.
        double scaleFactor = PaperUnit.calculateConversionFactor(point.getUnit(), PaperUnit.POINT, g.getDPI());
        DirectPosition dp = new DirectPosition(point.getX() * scaleFactor, point.getY() * scaleFactor);
        String chars = CanvasSupport.getChars(fontSymbol);
        IFont font = CanvasSupport.getFont(fontSymbol);
        // The offsets and rotation of the symbol replace any caller transform in this overload;
        // text is always centred.
        AffineTransform transform = createAffineTransform(CanvasSupport.getXOffset(fontSymbol), CanvasSupport.getYOffset(fontSymbol), CanvasSupport.getRotation(fontSymbol));
        new Graphics2DCanvasTextSupport(g).render(chars, font, dp, transform, Locale.getDefault(), true);
    }

    /**
     * Draw the supplied text symbol at the paper point.
     *
     * @param g  the Graphics  object onto which to draw
     * @param point  the point at which to draw the symbol
     * @param fontSymbol  the symbol to draw
     * @param xform  the AffineTransform describing an extra transform to apply to the drawing.
     * @param bCenter  whether the text is centred on the point
     */
    public static void draw(final Graphics2DWithDPI g, final PaperPoint point, final IFontSymbol fontSymbol, final AffineTransform xform, final boolean bCenter) {
        double scaleFactor = PaperUnit.calculateConversionFactor(point.getUnit(), PaperUnit.POINT, g.getDPI());
        DirectPosition dp = new DirectPosition(point.getX() * scaleFactor, point.getY() * scaleFactor);

        String chars = CanvasSupport.getChars(fontSymbol);
        IFont font = CanvasSupport.getFont(fontSymbol);
        // Here the caller's transform is used as is; the symbol's own offsets and rotation are not
        // applied.
        new Graphics2DCanvasTextSupport(g).render(chars, font, dp, xform, Locale.getDefault(), bCenter);
    }

    /**
     * Fill the shape with the supplied fill.
     *
     * @param g2d  the Graphics2D object
     * @param shape  the shape to be filled
     * @param interior  the interior object to use to fill.
     */
    public static void fill(final Graphics2D g2d, final Shape shape, final IInterior interior) {
        fill(g2d, null, shape, interior);
    }

    /**
     * Transform the shape by the supplied transform and fill
     * the resulting transformed shape with the supplied fill.
     *
     * @param g2d  the Graphics2D object
     * @param xform  the transform to apply to the shape before filling.
     * @param shape  the shape to be filled
     * @param interior  the interior object to use to fill.
     */
    public static void fill(final Graphics2D g2d, final AffineTransform xform, final Shape shape, final IInterior interior) {
        if (interior == IInterior.NONE) {
            return;
        }

        // The transform is restored only when one was applied; fills below do not change it.
        AffineTransform oldTransform = g2d.getTransform();
        if (xform != null) {
            g2d.transform(xform);
        }

        // Fill renditions are painted in iteration order, later ones on top.
        for (IFillRendition fillRendition : interior) {
            fill(g2d, shape, fillRendition);
        }

        if (xform != null) {
            g2d.setTransform(oldTransform);
        }
    }

    /**
     * Fill the shape with the supplied fill.
     *
     * @param g2d  the Graphics2D object
     * @param shape  the shape to fill
     * @param rendition  the fill to use to fill.
     */
    public static void fill(final Graphics2D g2d, final Shape shape, final IFillRendition rendition) {
        if (rendition == IFillRendition.NONE) {
            return;
        }

        Object fill = CanvasSupport.getFill(rendition);
        final Number opacity = CanvasSupport.getOpacity(rendition);
        // Zero opacity skips the fill and leaves composite and paint untouched.
        if (opacity.floatValue() > 0.0f) {
            setComposite(g2d, opacity);
            Paint paint = createPaint(fill, shape);
            g2d.setPaint(paint);
            // Remove anti-aliasing for fills
            final Object originalValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            // Antialiasing is off only for this fill and restored afterwards, so shared edges of
            // adjacent fills do not leave soft seams.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            g2d.fill(shape);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, originalValue);
        }
    }

    /**
     * Create an AffineTransform for translation and rotation.
     *
     * @param xOffsetObj  the x offset (in output DPI pixels)
     * @param yOffsetObj  the y offset (in output DPI pixels)
     * @param rotationObj  the angle of rotation
     * @return the AffineTransform
     */
    public static AffineTransform createAffineTransform(final Double xOffsetObj, final Double yOffsetObj, final Angle rotationObj) {
        double xOffset = (xOffsetObj != null) ? xOffsetObj.doubleValue() : 0;
        // Y is negated so a positive offset moves up on a y-down device.
        double yOffset = (yOffsetObj != null) ? -yOffsetObj.doubleValue() : 0;

        AffineTransform result = AffineTransform.getTranslateInstance(xOffset, yOffset);
        if (rotationObj != null) {
            // Rotation is negated because device y points down, so a positive angle turns
            // counter-clockwise on screen.
            double rotation = -rotationObj.getNormalizedValue(AngularUnit.RADIAN);
            result.rotate(rotation);
        }
        return result;
    }

    /**
     * Draw a glyph vector at multiple positions using the same transform.
     *
     * <p>For bold Arial Unicode MS with antialiasing turned on, the glyph
     * outline is filled instead of drawing the glyph vector directly.
     * 
     * @param g the graphics to draw with, must not be <code>null</code>
     * @param glyphVector the glyph vector to draw, must not be <code>null</code>
     * @param positions the pairs of x and y coordinates to draw the glyph
     *            vector at, must not be <code>null</code>
     */
    public static void drawGlyphVector(Graphics2D g, GlyphVector glyphVector, float ... positions) {
        // Positions are x,y pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // x.
        if (isNeedWorkaround(g, glyphVector.getFont())) {
            // The outline is taken once and translated for each position.
            Shape outline = glyphVector.getOutline();
            for (int i = 0; i < positions.length; i += 2) {
                AffineTransform at = AffineTransform.getTranslateInstance(positions[i], positions[i + 1]);
                g.fill(at.createTransformedShape(outline));
            }
        } else {
            for (int i = 0; i < positions.length; i += 2) {
                g.drawGlyphVector(glyphVector, positions[i], positions[i + 1]);
            }
        }
    }

    /**
     * Draw the given text at multiple positions using the same transform.
     * 
     * <p>For bold Arial Unicode MS with antialiasing turned on, the text
     * outline is filled instead of drawing the string directly.
     * 
     * @param g the graphics to draw with, must not be <code>null</code>
     * @param font the font to draw the text with, must not be <code>null</code>
     * @param text the text to draw, must not be <code>null</code>
     * @param positions the pairs of x and y coordinates to draw the text
     *            at, must not be <code>null</code>
     */
    public static void drawString(Graphics2D g, Font font, String text, float ... positions) {
        if (isNeedWorkaround(g, font)) {
            // Layout uses the graphics' font render context so the filled outline matches normal
            // text metrics.
            TextLayout layout = new TextLayout(text, font, g.getFontRenderContext());
            Shape outline = layout.getOutline(null);
            for (int i = 0; i < positions.length; i += 2) {
                AffineTransform at = AffineTransform.getTranslateInstance(positions[i], positions[i + 1]);
                g.fill(at.createTransformedShape(outline));
            }
        } else {
            for (int i = 0; i < positions.length; i += 2) {
                g.drawString(text, positions[i], positions[i + 1]);
            }
        }
    }

    /**
     * Checks, if a workaround is necessary or not.
     * 
     * @param g the graphics to check for, must not be <code>null</code>
     * @param font the font to check for, must not be <code>null</code>
     * @return true, if a workaround is necessary, false otherwise
     */
    private static boolean isNeedWorkaround(Graphics2D g, Font font) {
        // Font.BOLD equals 1, so the masked test is true exactly when the bold bit is set.
        if ("Arial Unicode MS".equalsIgnoreCase(font.getFamily()) 
                && g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON 
                && (font.getStyle() & Font.BOLD) == 1) {
            return true;
        }
        return false;
    }
}
