package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;

/**
 * Conversions between raster and grid styles, and checks and repairs of legacy style parts.
 */
public final class StyleUtilities {

    private StyleUtilities() {
    }

    /**
     * @return a grid style with the contrast, brightness, opacity and grayscale of the raster style.
     */
    public static IGridStyle convertToGridStyle(IRasterStyle rasterStyle) {
        // The transparent colour settings of the raster style are not carried over, so they are
        // lost in a round trip through a grid style.
        GridStyle gridStyle = new GridStyle();
        gridStyle.setContrast(rasterStyle.getContrast());
        gridStyle.setBrightness(rasterStyle.getBrightness());
        gridStyle.setOpacity(rasterStyle.getOpacity());
        gridStyle.setGrayscale(rasterStyle.getRenderGrayscale());
        return gridStyle;
    }

    /**
     * @return a raster style with the contrast, brightness, opacity and grayscale of the grid style.
     */
    public static IRasterStyle convertToRasterStyle(IGridStyle gridStyle) {
        // The transparent colour is left unset, since the grid style does not supply one.
        RasterStyle rasterStyle = new RasterStyle();
        rasterStyle.setContrast(gridStyle.getContrast());
        rasterStyle.setBrightness(gridStyle.getBrightness());
        rasterStyle.setOpacity(gridStyle.getOpacity());
        rasterStyle.setRenderGrayscale(gridStyle.getGrayscale());
        return rasterStyle;
    }

    /**
     * @return the style itself when it is a grid style, the grid part of a composite style, or null.
     */
    public static IGridStyle getGridStyle(IStyle style) {
        if (style instanceof IGridStyle) {
            return (IGridStyle) style;
        }
        if (style instanceof ICompositeStyle) {
            return ((ICompositeStyle) style).getGridStyle();
        }
        return null;
    }

    /**
     * @return the style itself when it is a raster style, the raster part of a composite style, or
     * null.
     */
    public static IRasterStyle getRasterStyle(IStyle style) {
        if (style instanceof IRasterStyle) {
            return (IRasterStyle) style;
        }
        if (style instanceof ICompositeStyle) {
            return ((ICompositeStyle) style).getRasterStyle();
        }
        return null;
    }

    /**
     * Gives an interior that holds only a legacy brush (pattern and colors, no renditions) the
     * renditions of that brush. Any other interior is returned as it is.
     */
    public static IInterior updateInterior(IInterior interior) {
        // The brush is rebuilt only for an interior with a pattern and no renditions. A null, NONE
        // or already filled interior comes back unchanged.
        if (interior == null || interior == IInterior.NONE || !interior.isEmpty() || interior.getPattern() == null) {
            return interior;
        }
        // A null transparency flag counts as opaque.
        return SimpleStyleFactory.createBrush(interior.getPattern(), interior.getForeground(), interior.getBackground(),
                !Boolean.TRUE.equals(interior.isBackgroundTransparent()));
    }

    /**
     * @throws InvalidStyleException if the width is missing, negative or not a finite number.
     */
    public static void verifyPenWidth(PaperLength width) {
        // A zero width is accepted. A null width or null unit, NaN, infinity or a negative value
        // is rejected.
        if (width == null || width.getUnit() == null || Double.isNaN(width.getValue())
                || Double.isInfinite(width.getValue()) || width.getValue() < 0.0) {
            throw new InvalidStyleException("Invalid pen width: " + width);
        }
    }

    /**
     * @return the opacity (or contrast, brightness) as a Double, so that equals and hashCode take an
     * Integer 0 and a Double 0.0 for the same value; null stays null.
     */
    static Double opacityValue(Number opacity) {
        // A Long beyond 2^53 loses precision in the conversion, so two such close values can
        // compare equal.
        return opacity == null ? null : opacity.doubleValue();
    }
}
