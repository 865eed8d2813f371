/*
 * A georeferenced raster backed by one RenderedImage, drawn into a Graphics2D. render turns a
 * source rectangle in image pixels and a destination rectangle in device space into one pipeline.
 * It stretches the source rectangle, crops the image to it and applies the raster style. It then
 * scales by the ratio of destination size to source size, cuts the stretched margins away, and
 * draws the rest at the destination origin. The coordinate system, registration info and file name
 * are stored unchanged, and dispose frees the image when it is a PlanarImage.
 */
package com.zalberio.midev.raster.jai;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public final class JaiRasterDataset implements IRasterFormatDataset {

    private static final Logger LOG = Logger.getInstance(JaiRasterDataset.class);
    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    /**
     * Fixed at construction from the image size.
     */
    private final Dimension m_dimension;
    private final RenderedImage m_image;
    private final String m_rasterFileName;

    public JaiRasterDataset(final CoordSys coordSys, final RasterRegistrationInfo rasterRegistrationInfo,
            final RenderedImage image, final String fileName) {
        super();
        m_coordSys = coordSys;
        m_rasterRegistrationInfo = rasterRegistrationInfo;
        m_dimension = new Dimension(image.getWidth(), image.getHeight());
        m_image = image;
        m_rasterFileName = fileName;
    }

    @Override
    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    @Override
    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_rasterRegistrationInfo;
    }

    @Override
    public Dimension getDimension() {
        return m_dimension;
    }

    @Override
    public void render(final Graphics2D g2, DoubleRect origSourceRect, DoubleRect origDestRect,
            IRasterStyle rasterStyle, final RasterInterpolationMode rasterInterpolationMode) {
        RenderedImage image;
        Rectangle2D sourceBounds;
        Rectangle2D imageBounds;
        BufferedImage bufferedImage;
        // A null style is replaced by a default RasterStyle.
        rasterStyle = rasterStyle == null ? new RasterStyle() : rasterStyle;

        // Without a source rect the whole image is used
        if (origSourceRect == null) {
            origSourceRect = new DoubleRect(0.0, 0.0, m_image.getWidth(), m_image.getHeight());
        }

        image = m_image;
        List<Double> sourceRectDeltaList;
        DoubleRect shiftedSourceRect;

        if (image instanceof BufferedImage) {
            shiftedSourceRect = RasterHandlerUtilities.stretchSourceRect(origSourceRect);
            // No cell lies before the first, neither in a whole image nor in the window a grid
            // producer cuts from the stretched rect, which ends where the image does.
            final double minX = Math.max(0, shiftedSourceRect.getMinX());
            final double minY = Math.max(0, shiftedSourceRect.getMinY());
            shiftedSourceRect = shiftedSourceRect.intersection(new DoubleRect(minX, minY, minX + image.getWidth(),
                    minY + image.getHeight()));
        } else {
            // The stretch here takes the image itself into account; BufferedImages are instead
            // clamped by hand above.
            shiftedSourceRect = RasterHandlerUtilities.stretchSourceRect(origSourceRect, image);
        }

        // Four entries, in the order minX, minY, maxX, maxY, measure how far the stretched rect
        // moved from the original.
        sourceRectDeltaList = RasterHandlerUtilities.getSourceRectDelta(origSourceRect, shiftedSourceRect);
        LOG.debug("Original Source Rect: {}, Shifted Source Rect: {}", new Object[]{origSourceRect, shiftedSourceRect
                });
        LOG.debug("minXDelta: {}, minYDelta: {}, maxXDelta: {}, maxYDelta: {}", new Object[]{sourceRectDeltaList
                .get(0), sourceRectDeltaList.get(1), sourceRectDeltaList.get(2), sourceRectDeltaList.get(3)});

        try {
            // getBounds widens the float rectangle to the smallest integer Rectangle that holds
            // it.
            final Rectangle shiftedSourceRectangle = new Rectangle2D.Float((float) shiftedSourceRect.getMinX(), (float) shiftedSourceRect
                    .getMinY(), (float) shiftedSourceRect.width(), (float) shiftedSourceRect.height()).getBounds();

            // If the source rect lies outside the image it is clipped to the image bounds;
            // a BufferedImage source rect is first moved to the image origin
            sourceBounds = shiftedSourceRectangle;
            imageBounds = new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight());

            if (!imageBounds.contains(sourceBounds)) {
                if (image instanceof BufferedImage) {
                    sourceBounds = new Rectangle2D.Float(image.getMinX(), image.getMinY(), (float) shiftedSourceRect.width(),
                            (float) shiftedSourceRect.height()).getBounds();
                }

                sourceBounds = sourceBounds.createIntersection(imageBounds);
            }

            // An empty bounds rectangle skips cropping, so the whole image goes on to styling and
            // scaling.
            if (!sourceBounds.isEmpty()) {
                final ParameterBlock params = new ParameterBlock();
                params.addSource(image);
                params.add((float) sourceBounds.getX());
                params.add((float) sourceBounds.getY());
                params.add((float) sourceBounds.getWidth());
                params.add((float) sourceBounds.getHeight());
                image = JAI.create("Crop", params);
            }

            image = RasterHandlerUtilities.applyRasterStyle(image, rasterStyle);

            // The enlarged rectangle also sets the width and height of the final subimage below.
            origDestRect = RasterHandlerUtilities.increaseDimensionByOnePixel(origDestRect);

            final List<Double> destRectDeltaList = RasterHandlerUtilities.getDestinationRectDelta(origDestRect
                    , sourceRectDeltaList);
            final DoubleRect shiftedDestRect = RasterHandlerUtilities.stretchDestRect(origDestRect, destRectDeltaList);
            LOG.debug("Original Dest Rect: {}, Shifted Dest Rect: {}", new Object[]{origDestRect, shiftedDestRect
                    });
            LOG.debug("minXShift: {}, minYShift: {}, maxXShift: {}, maxYDelta: {}", new Object[]{destRectDeltaList
                    .get(0), destRectDeltaList.get(1), destRectDeltaList.get(2), destRectDeltaList.get(3)});

            // The ratio divides by the rounded width and height of the stretched source, not of
            // the crop. Example: a source 100.4 wide rounds to 100, so a destination 201 wide
            // gives a ratio of 2.01.
            final double ratioW = shiftedDestRect.width() / Math.round(shiftedSourceRect.width());
            final double ratioH = shiftedDestRect.height() / Math.round(shiftedSourceRect.height());

            final ParameterBlock pb = ImageUtilities.createScaleParameterBlock(ratioW, ratioH, rasterInterpolationMode, image);

            // The border extender copies the edge pixels past the image edge for the scale
            // operation.
            final RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender
                    .createInstance(BorderExtender.BORDER_COPY));
            image = JAI.create("scale", pb, rh);

            // Scaling gives a RenderedOp, which is rendered here into memory so that getSubimage
            // can be used.
            bufferedImage = image instanceof RenderedOp ? ((RenderedOp) image).getAsBufferedImage() : (BufferedImage) image;

            // Cut the shifted margins away so only the requested destination area is drawn
            image = bufferedImage.getSubimage((int) destRectDeltaList.get(0).doubleValue(), (int) destRectDeltaList
                    .get(1).doubleValue(), (int) Math.round(origDestRect.width()), (int) Math.round(origDestRect
                    .height()));

            // A BufferedImage subimage has min 0, so this moves the subimage's origin onto the
            // destination's top-left corner.
            g2.drawRenderedImage(image, AffineTransform.getTranslateInstance(origDestRect.getMinX() - image.getMinX
                    (), origDestRect.getMinY() - image.getMinY()));
        } finally {
            // After a normal run the variable holds the BufferedImage subimage, so this disposes
            // only a JAI image left there by an exception.
            if (image instanceof PlanarImage) {
                ((PlanarImage) image).dispose();
            }
        }
    }

    @Override
    public void dispose() {
        // Covers both a FileLoad operation and an IIOPlanarImage, which closes its ImageReader on
        // dispose.
        if (m_image instanceof PlanarImage) {
            ((PlanarImage) m_image).dispose();
        }
    }

    @Override
    public String getFileName() {
        return m_rasterFileName;
    }
}
