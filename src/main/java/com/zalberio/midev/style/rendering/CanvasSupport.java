package com.zalberio.midev.style.rendering;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.Dash;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IMarkerPlacement;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.StyleUtilities;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Most of the methods in this class provide a fall back default in case
 * the input arguments are null.  
 */
public final class CanvasSupport {
    /**
     * Fallback values are read once at class load. Every getter in this class returns these shared
     * instances, so callers must not modify what they get back.
     */
    public static final ILineRendition DEFAULT_LINE_RENDITION = CanvasDefaults.getDefaultLineRendition();
    public static final IFillRendition DEFAULT_FILL_RENDITION = CanvasDefaults.getDefaultFillRendition();
    public static final ILineStyle DEFAULT_LINE_STYLE = CanvasDefaults.getDefaultLineStyle();
    public static final IInterior DEFAULT_INTERIOR = CanvasDefaults.getDefaultInterior();
    public static final IAreaStyle DEFAULT_AREA_STYLE = CanvasDefaults.getDefaultAreaStyle();
    public static final IRasterStyle DEFAULT_RASTER_STYLE = CanvasDefaults.getDefaultRasterStyle();
    public static final IGridStyle DEFAULT_GRID_STYLE = CanvasDefaults.getDefaultGridStyle();
    public static final IGridStyle DEFAULT_MRR_GRID_STYLE = CanvasDefaults.getDefaultMRRGridStyle();
    public static final IFont DEFAULT_FONT = CanvasDefaults.getDefaultIFont();
    public static final IFontSymbol DEFAULT_FONT_SYMBOL = CanvasDefaults.getDefaultFontSymbol();
    public static final BoxBackground DEFAULT_BOX_BACKGROUND = CanvasDefaults.getDefaultBoxBackground();
    public static final IVectorSymbol DEFAULT_VECTOR_SYMBOL = CanvasDefaults.getDefaultVectorSymbol();
    public static final ITextStyle DEFAULT_TEXT_STYLE = CanvasDefaults.getDefaultTextStyle();

    /**
     * The empty constructor.
     */
    private CanvasSupport() {
    }

    /**
     * Returns the input dash if not null otherwise the
     * default Dash is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The line renditions dash or the default.
     */
    public static Dash getDash(final ILineRendition lineRendition) {
        final Dash dash;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getDash();
        } else {
            dash = lineRendition.getDash();
            if (dash == null) {
                return DEFAULT_LINE_RENDITION.getDash();
            } else {
                return dash;
            }
        }
    }

    /**
     * Returns the input opacity if not null otherwise the
     * default opacity is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The line renditions opacity or the default.
     */
    public static Number getOpacity(final ILineRendition lineRendition) {
        final Number opacity;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getOpacity();
        } else {
            opacity = lineRendition.getOpacity();
            if (opacity == null) {
                return DEFAULT_LINE_RENDITION.getOpacity();
            } else {
                return opacity;
            }
        }
    }

    /**
     * Returns the input stroke if not null otherwise the
     * default stroke is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The line renditions stroke or the default.
     */
    public static Object getStroke(final ILineRendition lineRendition) {
        final Object stroke;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getStroke();
        } else {
            stroke = lineRendition.getStroke();
            if (stroke == null) {
                return DEFAULT_LINE_RENDITION.getStroke();
            } else {
                return stroke;
            }
        }
    }

    /**
     * Returns the input markerPlacement if not null otherwise the
     * default markerPlacement is returned.
     *
     * @param markerPlacement the input markerPlacement.
     * @return The markerPlacement or the default.
     */
    public static IMarkerPlacement getMarkerPlacement(final IMarkerPlacement markerPlacement) {
        // Only a null argument falls back to the default; the placement passed in is otherwise
        // returned unchanged.
        if (markerPlacement == null) {
            return DEFAULT_LINE_RENDITION.getMarkerPlacement();
        } else {
            return markerPlacement;
        }
    }

    /**
     * Returns the input opacity if not null otherwise the
     * default opacity is returned.
     *
     * @param fillRendition the input fill rendition.
     * @return The fill renditions opacity or the default.
     */
    public static Number getOpacity(final IFillRendition fillRendition) {
        final Number opacity;
        if (fillRendition == null) {
            return DEFAULT_FILL_RENDITION.getOpacity();
        } else {
            opacity = fillRendition.getOpacity();
            if (opacity == null) {
                return DEFAULT_FILL_RENDITION.getOpacity();
            } else {
                return opacity;
            }
        }
    }

    /**
     * Returns the input fill if not null otherwise the
     * default fill is returned.
     *
     * @param fillRendition the input fill rendition.
     * @return The fill renditions fill or the default.
     */
    public static Object getFill(final IFillRendition fillRendition) {
        final Object fill;
        if (fillRendition == null) {
            return DEFAULT_FILL_RENDITION.getFill();
        } else {
            fill = fillRendition.getFill();
            if (fill == null) {
                return DEFAULT_FILL_RENDITION.getFill();
            } else {
                return fill;
            }
        }
    }

    /**
     * Returns the input TextDecoration if not null otherwise the
     * default TextDecoration is returned.
     *
     * @param font the input font.
     * @return The font textDecoration orl the default.
     */
    public static IFont.TextDecoration getTextDecoration(final IFont font) {
        final IFont.TextDecoration decoration;
        if (font == null) {
            return DEFAULT_FONT.getTextDecoration();
        } else {
            decoration = font.getTextDecoration();
            if (decoration == null) {
                return DEFAULT_FONT.getTextDecoration();
            } else {
                return decoration;
            }
        }
    }

    /**
     * Returns the input FontFaceStyle if not null otherwise the
     * default FontFaceStyle is returned.
     *
     * @param font the input font
     * @return The font face style or the default.
     */
    public static IFont.FontFaceStyle getFontFaceStyle(final IFont font) {
        final IFont.FontFaceStyle faceStyle;
        if (font == null) {
            return DEFAULT_FONT.getFontFaceStyle();
        } else {
            faceStyle = font.getFontFaceStyle();
            if (faceStyle == null) {
                return DEFAULT_FONT.getFontFaceStyle();
            } else {
                return faceStyle;
            }
        }
    }

    /**
     * Returns the input size if not null otherwise the
     * default size is returned.
     *
     * @param font the input font
     * @return The font size or the default.
     */
    public static PaperLength getFontSize(final IFont font) {
        final PaperLength size;
        if (font == null) {
            return DEFAULT_FONT.getSize();
        } else {
            size = font.getSize();
            if (size == null) {
                return DEFAULT_FONT.getSize();
            } else {
                return size;
            }
        }
    }

    /**
     * Returns the input FontWeight if not null otherwise the
     * default FontWeight is returned.
     *
     * @param font the input font
     * @return The font weight or the default.
     */
    public static IFont.FontWeight getFontWeight(final IFont font) {
        final IFont.FontWeight fontWeight;
        if (font == null) {
            return DEFAULT_FONT.getFontWeight();
        } else {
            fontWeight = font.getFontWeight();
            if (fontWeight == null) {
                return DEFAULT_FONT.getFontWeight();
            } else {
                return fontWeight;
            }
        }
    }

    /**
     * Returns the input family if not null otherwise the
     * default family is returned.
     *
     * @param font the input font
     * @return The font family or the default.
     */
    public static String getFamily(final IFont font) {
        final String family;
        if (font == null) {
            return DEFAULT_FONT.getFamily();
        } else {
            family = font.getFamily();
            if (family == null) {
                return DEFAULT_FONT.getFamily();
            } else {
                return family;
            }
        }
    }

    /**
     * Returns the input paint if not null otherwise the
     * default paint is returned.
     *
     * @param font the input font
     * @return The font paint or the default.
     */
    public static Object getPaint(final IFont font) {
        final Object paint;
        if (font == null) {
            return DEFAULT_FONT.getPaint();
        } else {
            paint = font.getPaint();
            if (paint == null) {
                return DEFAULT_FONT.getPaint();
            } else {
                return paint;
            }
        }
    }

    /**
     * Returns the input opacity if not null otherwise the
     * default opacity is returned.
     *
     * @param font the input font
     * @return The font opacity or the default.
     */
    public static Number getOpacity(final IFont font) {
        final Number opacity;
        if (font == null) {
            return DEFAULT_FONT.getOpacity();
        } else {
            opacity = font.getOpacity();
            if (opacity == null) {
                return DEFAULT_FONT.getOpacity();
            } else {
                return opacity;
            }
        }
    }

    /**
     * Returns the input hasShadow if not null otherwise the
     * default hasShadow is returned.
     *
     * @param font the input font
     * @return The font hasShadow or the default.
     */
    public static boolean hasShadow(final IFont font) {
        // The font's Boolean is unboxed; null at either the font or the value level falls back to
        // the default font's flag.
        final Boolean shadow;
        if (font == null) {
            return DEFAULT_FONT.hasShadow();
        } else {
            shadow = font.hasShadow();
            if (shadow == null) {
                return DEFAULT_FONT.hasShadow();
            } else {
                return shadow.booleanValue();
            }
        }
    }

    /**
     * Returns the input XOffset if not null otherwise the
     * default XOffset is returned.
     *
     * @param fontSymbol the input fontSymbol
     * @return The font XOffset or the default.
     */
    public static Double getXOffset(final IFontSymbol fontSymbol) {
        final Double xOffset;
        if (fontSymbol == null) {
            return DEFAULT_FONT_SYMBOL.getXOffset();
        } else {
            xOffset = fontSymbol.getXOffset();
            if (xOffset == null) {
                return DEFAULT_FONT_SYMBOL.getXOffset();
            } else {
                return xOffset;
            }
        }
    }

    /**
     * Returns the input YOffset if not null otherwise the
     * default YOffset is returned.
     *
     * @param fontSymbol the input fontSymbol
     * @return The font YOffset or the default.
     */
    public static Double getYOffset(final IFontSymbol fontSymbol) {
        final Double yOffset;
        if (fontSymbol == null) {
            return DEFAULT_FONT_SYMBOL.getYOffset();
        } else {
            yOffset = fontSymbol.getYOffset();
            if (yOffset == null) {
                return DEFAULT_FONT_SYMBOL.getYOffset();
            } else {
                return yOffset;
            }
        }
    }

    /**
     * Returns the input Rotation if not null otherwise the
     * default Rotation is returned.
     *
     * @param fontSymbol the input fontSymbol
     * @return The font Rotation or the default.
     */
    public static Angle getRotation(final IFontSymbol fontSymbol) {
        final Angle rotation;
        if (fontSymbol == null) {
            return DEFAULT_FONT_SYMBOL.getRotation();
        } else {
            rotation = fontSymbol.getRotation();
            if (rotation == null) {
                return DEFAULT_FONT_SYMBOL.getRotation();
            } else {
                return rotation;
            }
        }
    }

    /**
     * Returns the input isExpanded if not null otherwise the
     * default isExpanded is returned.
     *
     * @param font the input font
     * @return The font isExpanded or the default.
     */
    public static boolean isExpanded(final IFont font) {
        // Same rule as hasShadow, using the expanded flag.
        final Boolean shadow;
        if (font == null) {
            return DEFAULT_FONT.isExpanded();
        } else {
            shadow = font.isExpanded();
            if (shadow == null) {
                return DEFAULT_FONT.isExpanded();
            } else {
                return shadow.booleanValue();
            }
        }
    }

    /**
     * Returns the input Chars if not null otherwise the
     * default Chars is returned.
     *
     * @param fontSymbol the input font
     * @return The font chars or the default.
     */
    public static String getChars(final IFontSymbol fontSymbol) {
        final String chars;
        if (fontSymbol == null) {
            return DEFAULT_FONT_SYMBOL.getChars();
        } else {
            chars = fontSymbol.getChars();
            if (chars == null) {
                return DEFAULT_FONT_SYMBOL.getChars();
            } else {
                return chars;
            }
        }
    }

    /**
     * Returns the input TextCase if not null otherwise the
     * default TextCase is returned.
     *
     * @param font the input font
     * @return The font TextCase or the default.
     */
    public static IFont.TextCase getTextCase(final IFont font) {
        final IFont.TextCase textCase;
        if (font == null) {
            return DEFAULT_FONT.getTextCase();
        } else {
            textCase = font.getTextCase();
            if (textCase == null) {
                return DEFAULT_FONT.getTextCase();
            } else {
                return textCase;
            }
        }
    }

    /**
     * Returns the input font if not null otherwise the
     * default font is returned.
     *
     * @param fontSymbol the input font symbol.
     * @return The font font or the default.
     */
    public static IFont getFont(final IFontSymbol fontSymbol) {
        final IFont font;
        if (fontSymbol == null) {
            return DEFAULT_FONT_SYMBOL.getFont();
        } else {
            font = fontSymbol.getFont();
            if (font == null) {
                return DEFAULT_FONT_SYMBOL.getFont();
            } else {
                return font;
            }
        }
    }

    /**
     * Returns the input font if not null otherwise the
     * default font is returned.
     *
     * @param textStyle the input text style.
     * @return The font or the default.
     */
    public static IFont getFont(final ITextStyle textStyle) {
        final IFont font;
        if (textStyle == null) {
            // With a null text style this returns the font-symbol default font, but when the text
            // style has no font it returns the text-style default font, so the two fallbacks can
            // differ.
            return DEFAULT_FONT_SYMBOL.getFont();
        } else {
            font = textStyle.getFont();
            if (font == null) {
                return DEFAULT_TEXT_STYLE.getFont();
            } else {
                return font;
            }
        }
    }

    /**
     * Returns the border of the area style if not null otherwise the
     * default border is returned.
     *
     * @param areaStyle the input area style
     * @return The area style border or the default.
     */
    public static ILineStyle getBorder(final IAreaStyle areaStyle) {
        final ILineStyle border;
        if (areaStyle == null) {
            return DEFAULT_AREA_STYLE.getBorder();
        } else {
            border = areaStyle.getBorder();
            if (border == null) {
                return DEFAULT_AREA_STYLE.getBorder();
            } else {
                return border;
            }
        }
    }

    /**
     * Gets the box background of given box with default BoxBackground if null.
     * @param boxBackground the input box background
     * @return Input BoxBackground otherwise default BoxBackground
     */
    public static BoxBackground getBoxBackground(final BoxBackground boxBackground) {
        return boxBackground == null ? DEFAULT_BOX_BACKGROUND : boxBackground;
    }

    /**
     * Returns the interior of the area style if not null otherwise the
     * default interior is returned.
     *
     * @param areaStyle the input area style
     * @return The area style interior or the default.
     */
    public static IInterior getInterior(final IAreaStyle areaStyle) {
        final IInterior interior;
        if (areaStyle == null) {
            return DEFAULT_AREA_STYLE.getInterior();
        } else {
            interior = areaStyle.getInterior();
            if (interior == null) {
                return DEFAULT_AREA_STYLE.getInterior();
            } else {
                return interior;
            }
        }
    }

    /**
     * Returns the areaStyle of the composite style if not composite or
     * null then the default area styleis returned.
     *
     * @param style the input style
     * @return The style composites area style or the default area style.
     */
    public static IAreaStyle getAreaStyle(final IStyle style) {
        IAreaStyle areaStyle = null;
        if (style instanceof ICompositeStyle) {
            areaStyle = ((ICompositeStyle)style).getAreaStyle();
        } else if (style instanceof IAreaStyle) {
            areaStyle = (IAreaStyle)style;
        }
        if (areaStyle == null) {
            areaStyle = DEFAULT_AREA_STYLE;
        }
        return areaStyle;
    }

    /**
     * Returns the borderStyle of the composite style if not composite or
     * null then the default border is returned.
     *
     * @param style the input style
     * @return The style composites border style or the default line style.
     */
    public static ILineStyle getLineStyle(final IStyle style) {
        ILineStyle borderStyle = null;
        if (style instanceof ICompositeStyle) {
            borderStyle = ((ICompositeStyle)style).getLineStyle();
        } else if (style instanceof ILineStyle) {
            borderStyle = (ILineStyle)style;
        } else if (style instanceof IAreaStyle) {
            // A plain area style gives its border as the line style; when the area style has no
            // border, getBorder returns the default border.
            borderStyle = getBorder((IAreaStyle)style);
        }
        if (borderStyle == null) {
            borderStyle = DEFAULT_LINE_STYLE;
        }
        return borderStyle;
    }

    /**
     * Returns the pointStyle of the composite style if not composite or
     * null then the default point style is returned.
     *
     * @param style the input style
     * @return The style composites point style or the default point style.
     */
    public static IPointStyle getPointStyle(final IStyle style) {
        IPointStyle pointStyle;
        if (style instanceof ICompositeStyle) {
            pointStyle = ((ICompositeStyle)style).getPointStyle();
        } else if(style instanceof IPointStyle) {
            pointStyle = (IPointStyle)style;
        } else {
            // Unlike the other style getters, a composite that returns a null point style passes
            // that null through; only a style that is neither composite nor point style gets the
            // default.
            pointStyle = CanvasDefaults.getDefaultPointStyle();
        }
        return pointStyle;
    }

    /**
     * Returns the rasterstyle of the composite style if not composite then the
     * default raster style is returned.
     *
     * @param style the input style
     * @return The style composites raster style or the default raster style.
     */
    public static IRasterStyle getRasterStyle(final IStyle style) {
        IRasterStyle rasterStyle = null;
        if (style instanceof ICompositeStyle) {
            rasterStyle = ((ICompositeStyle)style).getRasterStyle();
        } else if(style instanceof IRasterStyle) {
            rasterStyle = (IRasterStyle)style;
        }
        if (rasterStyle == null) {
            rasterStyle = DEFAULT_RASTER_STYLE;
        }
        return rasterStyle;
    }

    /**
     * Gets the grid style from a raster style or the composite raster style.
     * @param style Instance of the style.
     * @return Instance of IGridStyle, if style is not composite/grid - the default grid style is returned.
     */
    public static IGridStyle getGridStyle(final IStyle style) {
        IGridStyle retStyle = StyleUtilities.getGridStyle(style);
        if (retStyle != null) {
            return retStyle;
        } else {
            IRasterStyle raster = StyleUtilities.getRasterStyle(style);
            // A raster style equal to the default is treated as absent, so the default grid style
            // is returned rather than a grid made from the default raster.
            if (raster != null && !DEFAULT_RASTER_STYLE.equals(raster)) {
                return StyleUtilities.convertToGridStyle(raster);
            } else {
                return DEFAULT_GRID_STYLE;
            }
        }
    }


    /**
     * Gets the grid style from a raster style or the composite raster style.
     * If no grid style is found, or the found one is the default grid style,
     * the default MRR grid style is used.
     * @param style Instance of the style.
     * @return Instance of IGridStyle, if style is not composite/grid - the default MRR grid style is returned.
     */
    public static IGridStyle getMRRGridStyle(final IStyle style) {
        IGridStyle retStyle = StyleUtilities.getGridStyle(style);
        if (retStyle == null) {
            IRasterStyle raster = StyleUtilities.getRasterStyle(style);
            // This test uses ==, not equals, so only the shared default instance is treated as
            // absent here; an equal copy of it is still converted.
            if (raster != null && raster != DEFAULT_RASTER_STYLE) {
                return StyleUtilities.convertToGridStyle(raster);
            } else {
                return DEFAULT_MRR_GRID_STYLE;
            }
        } else if (retStyle == DEFAULT_GRID_STYLE) {
            return DEFAULT_MRR_GRID_STYLE;
        } else {
            return retStyle;
        }
    }

    /**
     * Returns the text style of the composite style if not composite then the
     * default text style is returned.
     *
     * @param style the input style
     * @return The style composites text style or the default text style.
     */
    public static ITextStyle getTextStyle(final IStyle style) {
        ITextStyle textStyle = null;
        if (style instanceof ICompositeStyle) {
            textStyle = ((ICompositeStyle)style).getTextStyle();
        } else if(style instanceof ITextStyle) {
            textStyle = (ITextStyle)style;
        }
        if (textStyle == null) {
            textStyle = DEFAULT_TEXT_STYLE;
        }
        return textStyle;
    }

    /**
     * Returns the input line join.  If the input is null then the
     * default is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The input line joins value othrwise the default.
     */
    public static ILineRendition.LineJoin getLineJoin(final ILineRendition lineRendition) {
        final ILineRendition.LineJoin lineCap;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getLineJoin();
        } else {
            lineCap = lineRendition.getLineJoin();
            if (lineCap == null) {
                return DEFAULT_LINE_RENDITION.getLineJoin();
            } else {
                return lineCap;
            }
        }
    }

    /**
     * Returns the input line cap.  If the input is null then the
     * default is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The input line cap value othrwise the default.
     */
    public static ILineRendition.LineCap getLineCap(final ILineRendition lineRendition) {
        final ILineRendition.LineCap lineCap;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getLineCap();
        } else {
            lineCap = lineRendition.getLineCap();
            if (lineCap == null) {
                return DEFAULT_LINE_RENDITION.getLineCap();
            } else {
                return lineCap;
            }
        }
    }

    /**
     * Returns the input miterLimit.  If the input miterLimit is null or line rendition is null then the
     * default is returned.
     *
     * @param lineRendition the input line rendition.
     * @return The input miterLimit value othrwise the default.
     */
    public static Number getMiterLimit(final ILineRendition lineRendition) {
        final Number miterLimit;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getMiterLimit();
        } else {
            miterLimit = lineRendition.getMiterLimit();
            if (miterLimit == null) {
                return DEFAULT_LINE_RENDITION.getMiterLimit();
            } else {
                return miterLimit;
            }
        }
    }

    /**
     * Returns the input width.  If the input is null then the
     * default is returned.
     *
     * @param lineRendition the input line rentdion
     * @return The input value otherwise the default width.
     */
    public static PaperLength getWidth(final ILineRendition lineRendition) {
        final PaperLength width;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getWidth();
        } else {
            width = lineRendition.getWidth();
            if (width == null) {
                return DEFAULT_LINE_RENDITION.getWidth();
            } else {
                return width;
            }
        }
    }

    /**
     * Returns the input offset.  If the offset is null then the default offset.
     *
     * @param lineRendition the input line style.
     * @return The input offset otherwise the default.
     */
    public static PaperLength getOffset(final ILineRendition lineRendition) {
        final PaperLength offset;
        if (lineRendition == null) {
            return DEFAULT_LINE_RENDITION.getOffset();
        } else {
            offset = lineRendition.getOffset();
            if (offset == null) {
                return DEFAULT_LINE_RENDITION.getOffset();
            } else {
                return offset;
            }
        }
    }

    /**
     * Returns the input paper length as a Pixel value.
     *
     * @param paperLength a valid instance of a PaperLength.  Must not be null.
     * @param dotsPerInch a dots per inch value.
     * @return the length in PaperUnit.PIXEL.
     * @throws MapInfoRuntimeException if a null is given.
     */
    public static double convertToPixels(final PaperLength paperLength,
            final Integer dotsPerInch) {
        // Unlike the getters in this class, a null here is not given a default value; it raises an
        // exception.
        if (paperLength == null) {
            throw new MapInfoRuntimeException("ComEx_NullParameter",
                    new Object[] { "paperLength" });
        }
        return PaperUnit.convert(paperLength.getValue(), paperLength.getUnit(),
                PaperUnit.PIXEL, dotsPerInch);
    }

    /**
     * Converts values to pixels.
     *
     * @param values the input values.
     * @param unit the data unit.
     * @param dotsPerInch the dots per inch.
     * @return the modified input array.  The input array 'values' will
     *         be modified to contain values in PaperUnit.PIXEL.
     */
    public static float[] convertToPixels(float[] values, final PaperUnit unit,
            final Integer dotsPerInch) {
        // Converts the array in place and returns the same array, so the caller's values are
        // overwritten.
        for (int index = 0; index < values.length; index++) {
            values[index] = (float)PaperUnit.convert(values[index], unit,
                    PaperUnit.PIXEL, dotsPerInch);
        }
        return values;
    }

    /**
     * Returns the maximum offset and width values of the renditions in the
     * line style.
     *
     * @param lineStyle A line style
     * @param dotsPerInch dots per inch
     * @return an array of two elements: maximum offset and width.
     */
    public static float[] getMaxOffsetAndWidth(ILineStyle lineStyle,
            final Integer dotsPerInch) {
        // Starts from the default rendition's offset and width, so a style with no visible
        // renditions still returns the default values.
        float[] offsetAndWidth = new float[2];
        boolean bInitialized = false;
        offsetAndWidth[0] = (float) CanvasSupport.convertToPixels(CanvasSupport.DEFAULT_LINE_RENDITION.getOffset(), dotsPerInch);
        offsetAndWidth[1] = (float) CanvasSupport.convertToPixels(CanvasSupport.DEFAULT_LINE_RENDITION.getWidth(), dotsPerInch);

        // Assumes the line style is not null and that each entry is an ILineRendition; anything
        // else throws.
        Iterator iter = lineStyle.iterator();
        while (iter.hasNext()) {
            ILineRendition lineRendition = (ILineRendition) iter.next();
            if (lineRendition == ILineRendition.NONE) {
                continue;
            }
            Number opacity = CanvasSupport.getOpacity(lineRendition);
            // The test is written as !(opacity > 0) so a NaN opacity is skipped along with zero
            // and negative values.
            if (!(opacity.floatValue() > 0f)) { //just skip this if it's invisible
                continue;
            }
            PaperLength offset = CanvasSupport.getOffset(lineRendition);
            PaperLength width = CanvasSupport.getWidth(lineRendition);
            float offsetF = (float)CanvasSupport.convertToPixels(offset, dotsPerInch);
            float widthF =(float)CanvasSupport.convertToPixels(width, dotsPerInch);;
            // Keeps the rendition whose outer edge (offset + width) reaches furthest. The pair is
            // replaced as a whole, so the result is never the largest offset from one rendition
            // mixed with the largest width from another.
            if (bInitialized) {
                if (offsetF + widthF > offsetAndWidth[0] + offsetAndWidth[1]) {
                    offsetAndWidth[0] =  offsetF;
                    offsetAndWidth[1] =  widthF;
                }
            } else {
                // The first visible rendition always replaces the defaults, even if it is narrower
                // than they are.
                offsetAndWidth[0] =  offsetF;
                offsetAndWidth[1] =  widthF;
                bInitialized = true;
            }
        }

        return offsetAndWidth;
    }

    /**
     * Calculate radian between two points. The return value is in radian and
     * between 0 and 2PI.
     * @param startX X cordiante of the start point
     * @param startY Y cordiante of the start point
     * @param endX X cordiante of the end point
     * @param endY Y cordiante of the end point
     * @return radian (0<=radian<2PI)
     */
    public static double calculateRadian(double startX, double startY,
            double endX, double endY) {
        double radian;
        // A vertical segment is handled apart so the atan step never divides by a zero X
        // difference. A zero-length segment (same start and end) gives 3PI/2.
        if (startX == endX) {
            if (endY > startY) {
                radian = HALF_PI;
            } else {
                radian = ONE_AND_HALF_PI;
            }
        } else if (startX > endX) {
            radian = Math.atan((endY - startY) / (endX - startX)) + Math.PI;
        } else {
            if (endY >= startY) {
                radian = Math.atan((endY - startY) / (endX - startX));
            } else {
                // Rightward and downward gives a negative atan, so 2PI is added to keep the result
                // in [0, 2PI).
                radian = TWO_PI + Math.atan((endY - startY) / (endX - startX));
            }

        }
        return radian;
    }

    /**
     * Gets the symbol instance from the input symbol if it is not null,
     * otherwise the default IFontSymbol is returned.
     *
     * @param symbol
     *            If not null, return this symbol, otherwise return the default
     *            IFontSymbol
     * @return Instance of symbol Instance of IFontSymbol
     */
    public static ISymbol getSymbol(ISymbol symbol) {
        // Any null symbol becomes the default font symbol, whatever symbol type the caller
        // expected.
        if (symbol == null) {
            return DEFAULT_FONT_SYMBOL;
        }
        return symbol;
    }

    /**
     * Returns the non-null effect color.
     *
     * @param font
     *            Instance of font.
     * @return the default color if the input color is null.
     */
    public static Object getEffect(final IFont font) {
        final Object effect;
        if (font == null) {
            return DEFAULT_FONT.getEffectPaint();
        } else {
            effect = font.getEffectPaint();
            if (effect == null) {
                return DEFAULT_FONT.getEffectPaint();
            } else {
                return effect;
            }
        }
    }

    /**
     * Returns the non-null effect opacity.
     *
     * @param font
     *            Instance of font.
     * @return the default effect opacity if the input opacity is null.
     */
    public static Number getEffectOpacity(final IFont font) {
        final Number opacity;
        if (font == null) {
            return DEFAULT_FONT.getEffectOpacity();
        } else {
            opacity = font.getEffectOpacity();
            if (opacity == null) {
                return DEFAULT_FONT.getEffectOpacity();
            } else {
                return opacity;
            }
        }
    }

    /**
     * Returns the text effect. If the effect is null, the default
     * text effect is returned.
     *
     * @param font
     *            Instance of font.
     * @return the font text effect or the default.
     */
    public static IFont.TextEffect getTextEffect(final IFont font) {
        final IFont.TextEffect effect;
        if (font == null) {
            return DEFAULT_FONT.getTextEffect();
        } else {
            effect = font.getTextEffect();
            if (effect == null) {
                return DEFAULT_FONT.getTextEffect();
            } else {
                return effect;
            }
        }
    }

    /**
     * Calculate the Font Height and the decimated lible location
     * for Multi line labels
     *
     * @param legacyText \c The Legacy Text object.
     * @param textStyle \c The Label Styles
     * @param mapView \c the map view
     *
     * @return \c the calculated font height and the new decimated label location for multi line labels
     *         and only font height for single line labels
     */
    public static FontHeightAndAnchor calculateFontHeightandAnchor(ILegacyText legacyText,
                                                                   ITextStyle textStyle,MapView mapView){
        //Get the untwisted label shape for the unrotated text, but as if while displaying it with no rotation
        DirectPosition dp1 = legacyText.getRectangle().getLowerLeft();
        DirectPosition dp2 = legacyText.getRectangle().getUpperRight();
        DoubleRect doubleRectLabel = new DoubleRect(dp1, dp2);

        // The label rectangle is in the text's own coordinate system and has to be brought into
        // the map view's system before it is measured in pixels.
        CoordTransform thiscoord = legacyText.getSpatialInfo().getCoordSys().createCoordTransform(mapView.getCenter().getSpatialInfo().getCoordSys());
        FontParams fParams = getFontParams(doubleRectLabel,thiscoord,mapView.getTransform(),legacyText.getAngle(),legacyText.getHeight());
        // A trailing newline adds no element, because String.split drops trailing empty strings,
        // so "a\n" counts as one line.
        String []arrText = legacyText.getText().split("\n");
        int noOfLines = Arrays.asList(arrText).size();
        // The label box height is shared across all lines and their spacing. With 3 lines and
        // spacing 1.5 the divisor is 3 + 3 * 0.5 = 4.5, so a 90 pixel box gives a font height of
        // 20.
        double fontHeight = fParams.getHeightMBR().height()/(noOfLines + (noOfLines*(legacyText.getLineSpacing() - 1)));

        // Heights at or below PRECISION_TOLERANCE are left as they are; only larger fonts are
        // shrunk for effects.
        if(fontHeight > PRECISION_TOLERANCE){
            // The factors stack. A bold, haloed, expanded font gets 0.95 * 0.95 * 0.9, about 0.81
            // of the height, so the decorated text still fits the box.
            if(textStyle.getFont().getTextEffect() != null && textStyle.getFont().getTextEffect().equals(IFont.TextEffect.HALO))
                fontHeight *=HALO_FACTOR;
            if(textStyle.getFont().getFontWeight() != null && textStyle.getFont().getFontWeight().equals(IFont.FontWeight.BOLD))
                fontHeight *=BOLD_FACTOR;
            if(textStyle.getFont().hasShadow()!= null && textStyle.getFont().hasShadow())
                fontHeight *=SHADOW_FACTOR;
            if(textStyle.getFont().isExpanded()!= null && textStyle.getFont().isExpanded())
                fontHeight *=EXPANDEDMASK_FACTOR;
        }
        // The anchor comes from getFontParams whether there is one line or many.
        return new FontHeightAndAnchor(new PaperLength(fontHeight, PaperUnit.PIXEL), fParams.getAnchorPoint());

    }

    /**
     * Calculate the Font Parameters for the labels with the given rotation
     *
     * @param mbr \c Shape of the Labels
     * @param thiscoord \c Coordinate Transform
     * @param affTransform \c Transform needed to untwist the rectangle
     * @param angle \c label rotation
     *
     * @return FontParam
     */
    public static FontParams getFontParams(DoubleRect mbr, CoordTransform thiscoord, com.zalberio.midev.geometry.AffineTransform affTransform, Angle angle, final double height){
        // The angle is compared in degrees; the quadrant tests below expect a value in the range 0
        // to 360.
        double dAngle = angle.getValue(AngularUnit.DEGREE);

        DoubleRect clientMBR;
        DirectPosition anchor;
        FontParams fParams = new FontParams();

        // With no rotation the whole label box is measured and the anchor is its upper-left
        // corner.
        if (dAngle == 0){

            clientMBR = untwistDoubleRect(mbr,thiscoord,affTransform);
            anchor = new DirectPosition(mbr.getMinX(), mbr.getMaxY());// set the MBR and anchor point
        } else {
            //set the Y of MBR with the height to display unrotated text
            DoubleRect heightMBR = new DoubleRect(mbr);
            // For rotated text the stored rectangle encloses the turned label, so only a strip of
            // the given height is measured, giving the height of the unrotated text.
            heightMBR.setMaxY(heightMBR.getMinY() + height);

            clientMBR = untwistDoubleRect(heightMBR, thiscoord, affTransform);
            double radAngle;

            /* Logic for calculating MBR and anchor point as per label angle*/
            if(0 < dAngle && dAngle <=90)
            {
                radAngle = Math.toRadians(dAngle);
                anchor = new DirectPosition(mbr.getMinX(),mbr.getMinY()+(Math.cos(radAngle) * height));
            }else if (90 < dAngle && dAngle <= 180)
            {
                radAngle = Math.toRadians(dAngle-90);
                anchor = new DirectPosition(mbr.getMaxX()-(Math.cos(radAngle) * height),mbr.getMinY());
            }else if (180 < dAngle && dAngle <= 270)
            {
                radAngle = Math.toRadians(dAngle-180);
                anchor = new DirectPosition(mbr.getMaxX(),mbr.getMaxY()-(Math.cos(radAngle) * height));
            }else
            {
                radAngle = Math.toRadians(dAngle-270);
                anchor = new DirectPosition(mbr.getMinX()+(Math.cos(radAngle) * height),mbr.getMaxY());
            }
        }
        fParams.setHeightMBR(clientMBR);
        fParams.setAnchor(anchor);

        return fParams;
    }

    /**
     * Helper Class for calculated FontDimension
     *
     */
    private static class FontParams{
        private DoubleRect heightMBR;
        private DirectPosition anchor;
        DoubleRect getHeightMBR() {
            return heightMBR;
        }
        DirectPosition getAnchorPoint() {
            return anchor;
        }
        public void setHeightMBR(DoubleRect clientMBR) {
            this.heightMBR = clientMBR;
        }
        public void setAnchor(DirectPosition anchorPoint) {
            this.anchor = anchorPoint;
        }
    }

    /**
     * Helper function to convert vertical unit to horizontal unit
     *
     * @param verticalDistance the vertical distance
     * @return the horizontal distance
     */
    private static double verticalToHorizontal(double verticalDistance)
    {
       // Rescales a vertical distance by the screen's width to height ratio, rounding by adding
       // half the height. On a 1920 by 1080 screen, 108 becomes (108 * 1920 + 540) / 1080, which
       // is 192.5.
       Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
       return ((verticalDistance * dim.width + dim.height/2)/dim.height);
    }

    /**
     * Helper Function to untwist the given Rectangle
     * @param srcRect the source rectangle
     * @param backTrans the coordinate transform
     * @param affTRans the affine transform
     * @return the untwisted rectangle
     */
    private static DoubleRect untwistDoubleRect(DoubleRect srcRect, CoordTransform backTrans,
                                                com.zalberio.midev.geometry.AffineTransform affTRans)
    {
        // Works on a copy so the caller's rectangle is never changed.
        DoubleRect destRect = new DoubleRect(srcRect);
        // A linear transform maps a rectangle to a rectangle, so the box can be transformed
        // directly; a non-linear one can bend the edges, so the corners are projected one by one
        // and a box is rebuilt from them.
        if(backTrans.isLinear())
        {
            destRect = backTrans.transform(destRect);
            destRect = destRect.getCopy(affTRans);
        } else  {
            // Four corners in the order upper-left, lower-left, lower-right, upper-right, then the
            // centre. The width and height code below reads these by index, so the order must not
            // change.
            XYDirectPositionArray xy = new XYDirectPositionArray( 5);
            xy.add( destRect.getMinX(), destRect.getMaxY());
            xy.add( destRect.getMinX(), destRect.getMinY());
            xy.add( destRect.getMaxX(), destRect.getMinY());
            xy.add( destRect.getMaxX(), destRect.getMaxY());
            xy.add( destRect.center());

            //apply MapProjectionMutators
            xy.applyMutator( backTrans);
            xy.applyMutator( affTRans);
            double dWidth, dHeight ;
            // When the projected left edge stays vertical and the right edge too, the width is the
            // plain X span; otherwise it averages the top and bottom edge lengths so a rotated or
            // sheared result still gives a usable width.
            if( xy.getX( 0) == xy.getX( 1)   &&   xy.getX( 2) == xy.getX( 3))
            {
                dWidth = Math.abs( xy.getX( 0) - xy.getX( 3));
            }
            else
            {
                dWidth = ( Point2D.distance( xy.getX( 0), xy.getY( 0), xy.getX( 3), xy.getY( 3)) +
                           Point2D.distance( xy.getX( 1), xy.getY( 1), xy.getX( 2), xy.getY( 2))) / 2.0;
            }
            // Same test for the height: both vertical edges flat in Y gives the plain Y span,
            // otherwise the left and right edge lengths are averaged.
            if( xy.getY( 0) == xy.getY( 1)   &&   xy.getY( 2) == xy.getY( 3))
            {
                dHeight = Math.abs( xy.getY( 0) - xy.getY( 1));
            }
            else
            {
                dHeight = ( Point2D.distance( xy.getX( 0), xy.getY( 0), xy.getX( 1), xy.getY( 1)) +
                            Point2D.distance( xy.getX( 2), xy.getY( 2), xy.getX( 3), xy.getY( 3))) / 2.0;
            }
            // The result is rebuilt around the transformed centre point (index 4), not around a
            // transformed corner, so the box stays centred where the label centre lands.
            destRect.set( new DirectPosition( xy.getX( 4), xy.getY( 4)), dWidth, dHeight);

        }
        return destRect;
    }

    //Constants used in the calculating font height
    private final static double PRECISION_TOLERANCE = 10;
    public final static double HALF_PI = Math.PI / 2.;
    public final static double ONE_AND_HALF_PI = 3. * Math.PI / 2.;
    public final static double TWO_PI = 2. * Math.PI;
    public final static double HALO_FACTOR = 0.95;
    public final static double BOLD_FACTOR = 0.95;
    public final static double SHADOW_FACTOR = 0.95;
    public final static double EXPANDEDMASK_FACTOR = 0.9;

    /** An  implementation of an AffineTransform that is is read only and
     * is the identity 
     */
    public static final AffineTransform READ_ONLY_IDENTITY_AFFINE_TRANSFORM = new AffineTransform()
    {
        public void concatenate(AffineTransform at) {
           throw new UnsupportedOperationException();
        }
        public void deltaTransform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) {
            throw new UnsupportedOperationException();
        }
        public Point2D deltaTransform(Point2D ptSrc, Point2D ptDst) {
            throw new UnsupportedOperationException();        }
        public void preConcatenate(AffineTransform at) {
            throw new UnsupportedOperationException();
        }
        public void rotate(double theta) {
            throw new UnsupportedOperationException();
        }
        public void rotate(double theta, double x, double y) {
            throw new UnsupportedOperationException();

        }
        public void scale(double sx, double sy) {
            throw new UnsupportedOperationException();
        }
        public void setToRotation(double theta) {
            throw new UnsupportedOperationException();
        }
        public void setToRotation(double theta, double x, double y) {
            throw new UnsupportedOperationException();
        }
        public void setToScale(double sx, double sy) {
            throw new UnsupportedOperationException();
        }
        public void setToShear(double shx, double shy) {
            throw new UnsupportedOperationException();
        }
        public void setToTranslation(double tx, double ty) {
            throw new UnsupportedOperationException();
        }
        public void setTransform(AffineTransform at) {
            throw new UnsupportedOperationException();
        }
        public void setTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
            throw new UnsupportedOperationException();
        }
        public void shear(double shx, double shy) {
            throw new UnsupportedOperationException();
        }
        public void translate(double tx, double ty) {
            throw new UnsupportedOperationException();
        }
    };

}
