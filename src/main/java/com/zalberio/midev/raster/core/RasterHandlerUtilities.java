/*
 * Static helpers in three groups. Style readers return the stored value, or a fixed default when
 * the style or its value is null. Readers pull fixed-width text fields from an ImageInputStream.
 * Rectangle helpers pad a source region and carry that padding over to a destination.
 * applyRasterStyle combines the style readers. The rectangle helpers chain through their inputs:
 * stretch the source, measure each edge's change with getSourceRectDelta, scale it with
 * getDestinationRectDelta, then size the target with stretchDestRect.
 */
package com.zalberio.midev.raster.core;

import com.zalberio.midev.graphics.JaiUtils;
import com.zalberio.midev.graphics.RasterConstants;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

public final class RasterHandlerUtilities {
    private RasterHandlerUtilities() {
    }

    /**
     * Brightness and contrast default to 50, the value applyRasterStyle treats as no adjustment.
     */
    public static int getBrightness(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Number val = rasterStyle.getBrightness();

            if (val != null) {
                return val.intValue();
            }
        }
        return 50;
    }

    public static int getBrightness(final IGridStyle gridStyle) {
        if (gridStyle != null) {
            final Number val = gridStyle.getBrightness();

            if (val != null) {
                return val.intValue();
            }
        }
        return 50;
    }

    public static int getContrast(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Number val = rasterStyle.getContrast();

            if (val != null) {
                return val.intValue();
            }
        }
        return 50;
    }

    public static int getContrast(final IGridStyle gridStyle) {
        if (gridStyle != null) {
            final Number val = gridStyle.getContrast();

            if (val != null) {
                return val.intValue();
            }
        }
        return 50;
    }

    public static boolean getRenderGrayscale(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Boolean val = rasterStyle.getRenderGrayscale();

            if (val != null) {
                return val;
            }
        }
        return false;
    }

    public static boolean getRenderGrayscale(final IGridStyle gridStyle) {
        if (gridStyle != null) {
            final Boolean val = gridStyle.getGrayscale();

            if (val != null) {
                return val;
            }
        }
        return false;
    }

    /**
     * Unlike the other boolean settings this defaults to true, so a null style still gets
     * transparent-color handling.
     */
    public static boolean isTransparentColorEnabled(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Boolean val = rasterStyle.isTransparentColorEnabled();

            if (val != null) {
                return val;
            }
        }
        return true;
    }

    public static Color getTransparentColor(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Color val = rasterStyle.getTransparentColor();

            if (val != null) {
                return val;
            }
        }
        return RasterConstants.DEFAULT_TRANSPARENCY;
    }

    public static float getOpacity(final IRasterStyle rasterStyle) {
        if (rasterStyle != null) {
            final Number val = rasterStyle.getOpacity();

            if (val != null) {
                return val.floatValue();
            }
        }
        return 1.0f;
    }

    public static float getOpacity(final IGridStyle gridStyle) {
        if (gridStyle != null) {
            final Number val = gridStyle.getOpacity();

            if (val != null) {
                return val.floatValue();
            }
        }
        return 1.0f;
    }

    /**
     * Integer.parseInt rejects surrounding spaces, so a padded field such as " 12" yields 0, the
     * same as unparsable text.
     */
    public static int readFixedLengthStringAsInt(final ImageInputStream iis, final int length) throws IOException {
        int result;

        try {
            result = Integer.parseInt(readFixedLengthString(iis, length));
        } catch (final NumberFormatException pExp) {
            result = 0;
        }
        return result;
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 1.5 " reads as 1.5; text that still
     * fails to parse gives 0.0.
     */
    public static float readFixedLengthStringAsFloat(final ImageInputStream iis, final int length) throws IOException {
        float result;

        try {
            result = Float.parseFloat(readFixedLengthString(iis, length));
        } catch (final NumberFormatException pExp) {
            result = 0.0f;
        }
        return result;
    }

    public static String readFixedLengthString(final ImageInputStream iis, final int length) throws IOException {
        final byte[] bytes = new byte[length];

        // readFully fills all length bytes or throws EOFException if the stream ends first; the
        // bytes decode with the platform default charset.
        iis.readFully(bytes);
        return new String(bytes);
    }

    public static RenderedImage applyRasterStyle(RenderedImage image, final IRasterStyle rasterStyle) {
        final int brightness = getBrightness(rasterStyle);
        final int contrast = getContrast(rasterStyle);
        final boolean grayscale = getRenderGrayscale(rasterStyle);
        final boolean transparencyToggle = isTransparentColorEnabled(rasterStyle);
        final Color transparentColor = getTransparentColor(rasterStyle);
        final float opacity = getOpacity(rasterStyle);

        // Steps run in a fixed order: transparency, then grayscale, then brightness and contrast.
        // With the transparent color enabled, opacity and color are applied together. When it is
        // disabled, the call is made with a null color only if opacity differs from 1, so full
        // opacity leaves this step a no-op.
        if (transparencyToggle) {
            image = JaiUtils.applyTransparency(image, opacity, transparentColor);
        } else if (opacity != 1.0f) {
            image = JaiUtils.applyTransparency(image, opacity, null);
        }

        if (grayscale) {
            image = JaiUtils.applyGrayscale(image);
        }

        if (brightness != 50 || contrast != 50) {
            image = JaiUtils.applyBrightnessAndContrast(brightness, contrast, image);
        }

        return image;
    }

    /**
     * Only the max edges grow by one; the min corner is kept.
     */
    public static DoubleRect increaseDimensionByOnePixel(final DoubleRect doubleRect) {
        return new DoubleRect(doubleRect.getMinX(), doubleRect.getMinY(), doubleRect.getMaxX() + 1, doubleRect.getMaxY() + 1);
    }

    /*
     * Widens the source rectangle by one pixel on each side so interpolation
     * has neighbouring pixels at the edges.
     */
    public static DoubleRect stretchSourceRect(final DoubleRect doubleRect) {
        return stretchSourceRect(doubleRect, 1);
    }

    /**
     * The min corner is truncated toward zero and the max corner rounded up before padding by
     * kernelSize: (2.7, 3.2)-(10.1, 8.0) with kernelSize 1 becomes (1, 2)-(12, 9).
     */
    public static DoubleRect stretchSourceRect(final DoubleRect doubleRect, final int kernelSize) {
        return new DoubleRect(((int) doubleRect.getMinX()) - kernelSize, ((int) doubleRect.getMinY()) - kernelSize,
                              ((int) Math.ceil(doubleRect.getMaxX())) + kernelSize, ((int) Math.ceil(doubleRect.getMaxY())) + kernelSize);
    }

    public static DoubleRect stretchSourceRect(final DoubleRect doubleRect, final RenderedImage image) {
        final DoubleRect stretchedSourceRect = stretchSourceRect(doubleRect);
        final DoubleRect imageBoundRect = new DoubleRect(image.getMinX(), image.getMinY(), image.getMinX() + image.getWidth(),
                image.getMinY() + image.getHeight());

        // Clipping keeps the padded rectangle inside the image: on a 100 by 100 image at the
        // origin, a source starting at x 0 pads to -1 and is clipped back to 0.
        return stretchedSourceRect.intersection(imageBoundRect);
    }

    public static List<Double> getSourceRectDelta(final DoubleRect origSourceRect, final DoubleRect stretchedSourceRect) {
        final List<Double> sourceRectDeltaList = new ArrayList<>();

        // Each entry is an edge's movement divided by the original width or height, so outward
        // moves make the min entries negative and the max entries positive. Source x 2 to 10
        // stretched to 1 to 12 gives -0.125 and 0.25. A zero-size original yields infinite or NaN
        // ratios.
        sourceRectDeltaList.add((stretchedSourceRect.getMinX() - origSourceRect.getMinX()) / origSourceRect.width());
        sourceRectDeltaList.add((stretchedSourceRect.getMinY() - origSourceRect.getMinY()) / origSourceRect.height());
        sourceRectDeltaList.add((stretchedSourceRect.getMaxX() - origSourceRect.getMaxX()) / origSourceRect.width());
        sourceRectDeltaList.add((stretchedSourceRect.getMaxY() - origSourceRect.getMaxY()) / origSourceRect.height());
        return sourceRectDeltaList;
    }

    public static List<Double> getDestinationRectDelta(final DoubleRect origDestRect, final List<Double> sourceRectDeltaList) {
        final List<Double> destinationRectDeltaList = new ArrayList<>();

        // Min entries are made positive with abs while max entries keep their sign; with
        // destination width 80 the example ratios -0.125 and 0.25 give 10 and 20.
        destinationRectDeltaList.add(Math.abs(sourceRectDeltaList.get(0) * origDestRect.width()));
        destinationRectDeltaList.add(Math.abs(sourceRectDeltaList.get(1) * origDestRect.height()));
        destinationRectDeltaList.add(sourceRectDeltaList.get(2) * origDestRect.width());
        destinationRectDeltaList.add(sourceRectDeltaList.get(3) * origDestRect.height());
        return destinationRectDeltaList;
    }

    public static DoubleRect stretchDestRect(final DoubleRect origDestRect, final List<Double> destinationRectDeltaList) {
        // The result sits at the origin, with width equal to the original width plus both x
        // deltas, rounded: 80 + 10 + 20 gives 110.
        return new DoubleRect(0.0, 0.0, (int) Math.round(origDestRect.width() + destinationRectDeltaList.get(0) + destinationRectDeltaList.get(2)),
                (int) Math.round(origDestRect.height() + destinationRectDeltaList.get(1) + destinationRectDeltaList.get(3)));
    }
}
