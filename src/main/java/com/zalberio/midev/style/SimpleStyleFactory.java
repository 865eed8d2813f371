package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds styles from the legacy numbered pens, brushes and symbols.
 * <p>
 * Pens: 1 draws nothing, 2 is solid, 3 to 31 are dash patterns (lengths in multiples of the pen
 * width), and 32 to 118 are multi-stroke lines that cycle through three kinds: double lines,
 * cased lines (a wide stroke with a white core, drawn interleaved) and a solid line with a
 * dashed companion.
 * <p>
 * Brushes: 1 fills nothing, 2 is a solid foreground fill, 3 to 8 and 12 to 71 are black-on-white
 * pattern images (images/brushes on the classpath, drawn by tools/BrushPatterns.java: hatches,
 * dot screens, line families, bricks, zigzag, checkerboard, rings) recoloured to the foreground
 * and background.
 * <p>
 * Symbols: the legacy shapes 31 to 67 are characters of the "MapInfo 3.0 Compatible" font.
 */
public final class SimpleStyleFactory {

    public static final int MIN_PEN = 1;
    public static final int MAX_PEN = 118;
    public static final int MAX_BRUSH = 71;

    /**
     * The built-in brush images; the brush image provider serves this scheme.
     */
    private static final String BRUSH_URI = "mires:images/brushes/";

    private static final Pattern BRUSH_FILE = Pattern.compile(
            "(?:mires|mapinfo):images/brushes/(mipat|pat)([0-9]+)\\.bmp", Pattern.CASE_INSENSITIVE);

    private static final String SYMBOL_30_FONT = "MapInfo 3.0 Compatible";

    /**
     * Dash and gap lengths of pens 3 to 31, in multiples of the pen width.
     */
    private static final float[][] DASHES = {
            {1, 2}, {2, 2}, {3, 2}, {4, 2}, {6, 2}, {8, 3}, {12, 3}, {16, 4}, {24, 6}, {2, 4},
            {1, 4}, {6, 2, 1, 2}, {8, 2, 2, 2}, {12, 3, 3, 3}, {6, 2, 1, 2, 1, 2}, {8, 2, 2, 2, 2, 2},
            {12, 3, 1, 3, 1, 3}, {16, 3, 3, 3}, {20, 4, 4, 4}, {3, 3, 1, 3}, {10, 4}, {14, 4}, {18, 6},
            {4, 4, 1, 4}, {4, 1}, {10, 2, 2, 2, 2, 2, 2, 2}, {16, 2}, {24, 3}, {32, 4}};

    /**
     * Pens 3 to 31 use DASHES[pattern - 3]. With 29 dash patterns the first multi-stroke pen is
     * 32.
     */
    private static final int FIRST_MULTI_PEN = 3 + DASHES.length;

    private SimpleStyleFactory() {
    }

    /**
     * Creates the line style of a legacy pen. The legacy pattern, width and color are kept on the
     * style as well.
     *
     * @throws InvalidStyleException if the pattern is not a pen.
     */
    public static ILineStyle createPen(int pattern, PaperLength width, Color color) {
        if (pattern < MIN_PEN || pattern > MAX_PEN) {
            throw new InvalidStyleException("Invalid pen pattern: " + pattern);
        }
        LineStyle style = new LineStyle();
        style.setPattern(pattern);
        style.setWidth(width);
        style.setColor(color);
        style.setDrawMode(getPenDrawMode(pattern));

        // The pixel width at the default DPI scales every dash, with a floor of 1. A 3 px pen
        // turns dash {4, 2} into {12, 6} pixels, and a 0.5 px pen keeps {4, 2}.
        float unit = (float) Math.max(1.0, width == null ? 1.0 : width.getValue(PaperUnit.PIXEL, PaperUnit.DEFAULT_DPI));
        if (pattern == 1) {
            // Pen 1 still gets a stroke, at opacity 0, so the style holds a rendition but draws
            // nothing.
            LineRendition none = createRendition(color, width, null);
            none.setOpacity(0);
            style.add(none);
        } else if (pattern == 2) {
            style.add(createRendition(color, width, Dash.NONE));
        } else if (pattern < FIRST_MULTI_PEN) {
            style.add(createRendition(color, width, createDash(pattern - 3, unit)));
        } else {
            // Pens from 32 step through kind 0, 1, 2 and then on to the next dash pattern. Pen 32
            // is a solid double line, 33 a solid cased line, 34 a solid line with a companion
            // dashed {1, 2}, and 35 a double line dashed {2, 2}. Pen 118 gives kind 2 and dash
            // index 28.
            int kind = (pattern - FIRST_MULTI_PEN) % 3;
            int dashIndex = ((pattern - FIRST_MULTI_PEN) / 3) % DASHES.length;
            // A null width counts as 1 pixel for the offsets and the casing.
            PaperUnit widthUnit = width == null ? PaperUnit.PIXEL : width.getUnit();
            double widthValue = width == null ? 1.0 : width.getValue();
            if (kind == 0) {
                // double line: two strokes on either side of the path
                for (int side = -1; side <= 1; side += 2) {
                    // With dash index 0 the double and cased lines stay solid. The companion of
                    // kind 2 is always dashed, and at index 0 it uses {1, 2}.
                    LineRendition rendition = createRendition(color, width, dashIndex == 0 ? Dash.NONE : createDash(dashIndex, unit));
                    // The two strokes sit one width to the left and one width to the right of the
                    // path, in the width's own unit.
                    rendition.setOffset(new PaperLength(side * widthValue, widthUnit));
                    style.add(rendition);
                }
            } else if (kind == 1) {
                // cased line: a wide stroke with a white core
                style.add(createRendition(color, new PaperLength(widthValue * 3, widthUnit), Dash.NONE));
                // The white core is drawn over the stroke that is three widths wide, so this order
                // must be kept. The INTERLEAVE draw mode draws both strokes per segment.
                style.add(createRendition(Color.WHITE, width, dashIndex == 0 ? Dash.NONE : createDash(dashIndex, unit)));
            } else {
                // solid line with a dashed companion beside it
                style.add(createRendition(color, width, Dash.NONE));
                LineRendition companion = createRendition(color, width, createDash(dashIndex, unit));
                // The companion sits two widths to one side of the solid line.
                companion.setOffset(new PaperLength(widthValue * 2, widthUnit));
                style.add(companion);
            }
        }
        return style;
    }

    /**
     * @return INTERLEAVE for the cased pens, whose strokes must be drawn one after the other for
     * each segment; DEFAULT for every other pen.
     */
    public static ILineStyle.DrawMode getPenDrawMode(int pattern) {
        // This matches kind 1 in createPen: pens 33, 36, 39 and so on up to 117.
        if (pattern >= FIRST_MULTI_PEN && pattern <= MAX_PEN && (pattern - FIRST_MULTI_PEN) % 3 == 1) {
            return ILineStyle.DrawMode.INTERLEAVE;
        }
        return ILineStyle.DrawMode.DEFAULT;
    }

    private static LineRendition createRendition(Color color, PaperLength width, Dash dash) {
        LineRendition rendition = new LineRendition();
        rendition.setStroke(color);
        rendition.setWidth(width);
        rendition.setDash(dash);
        return rendition;
    }

    private static Dash createDash(int index, float unit) {
        // The table row is cloned so that scaling never changes DASHES.
        float[] lengths = DASHES[index].clone();
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] *= unit;
        }
        return new Dash(lengths, 0, PaperUnit.PIXEL);
    }

    /**
     * Creates the interior of a legacy brush.
     *
     * @param opaque false leaves the background of a pattern transparent.
     */
    public static IInterior createBrush(int pattern, Color foreground, Color background, boolean opaque) {
        // An opaque brush passes a null background opacity, which leaves the background drawn.
        // Only 0 makes it transparent.
        return createBrush(pattern, foreground, background, opaque ? null : Integer.valueOf(0), null);
    }

    /**
     * Creates the interior of a legacy brush. Pattern 1 fills nothing, pattern 2 fills with the
     * foreground, and the others tile the brush image with black turned to the foreground and white
     * to the background. A background opacity of 0 leaves the background transparent. The interior
     * keeps the legacy pattern and colors beside its fill, but a solid brush (pattern 2) is just its
     * fill, so that a theme that recolors the fill recolors the whole brush.
     *
     * @throws InvalidStyleException if the pattern is not a brush.
     */
    public static IInterior createBrush(int pattern, Color foreground, Color background, Number backgroundOpacity,
                                        Number foregroundOpacity) {
        // The valid brushes are 1 to 8 and 12 to 71. Numbers 9 to 11 have no image.
        if (pattern < 1 || (pattern > 8 && pattern < 12) || pattern > MAX_BRUSH) {
            throw new InvalidStyleException("Invalid brush pattern: " + pattern);
        }
        Interior interior = new Interior();
        if (pattern != 2) {
            interior.setPattern(pattern);
            interior.setForeground(foreground);
            interior.setBackground(background);
            // A null background opacity counts as not transparent.
            interior.setBackgroundTransparent(backgroundOpacity != null && backgroundOpacity.doubleValue() == 0.0);
        }

        // Pattern 1 still gets a fill rendition, but with no paint, so the interior is not empty.
        FillRendition fill = new FillRendition();
        if (pattern == 2) {
            fill.setFill(foreground);
            fill.setOpacity(foregroundOpacity);
        } else if (pattern > 2) {
            ColorAdjustmentSet adjustments = new ColorAdjustmentSet();
            // The brush images are black on white, so black pixels take the foreground and white
            // pixels take the background, each with its own opacity.
            adjustments.add(Color.BLACK, new ColorAdjustment(foreground, foregroundOpacity));
            adjustments.add(Color.WHITE, new ColorAdjustment(background, backgroundOpacity));
            fill.setFill(new ImagePaint(createBmpUri(pattern), adjustments));
        }
        interior.add(fill);
        return interior;
    }

    /**
     * Finds the legacy brush a fill draws: 2 for a color, the brush number of a built-in brush
     * image, and 1 for anything else.
     */
    public static int calculateBrushPattern(IFillRendition fillRendition) {
        Object fill = fillRendition.getFill();
        if (fill instanceof Color) {
            return 2;
        }
        if (fill instanceof ImagePaint && ((ImagePaint) fill).getURI() != null) {
            // Both the mires and the mapinfo scheme are accepted, and case is ignored. This is the
            // inverse of createBmpUri: "pat02.bmp" gives 12 and "mipat5.bmp" gives 5.
            Matcher matcher = BRUSH_FILE.matcher(((ImagePaint) fill).getURI().toString());
            if (matcher.matches()) {
                int number = Integer.parseInt(matcher.group(2));
                return "mipat".equalsIgnoreCase(matcher.group(1)) ? number : number + 10;
            }
        }
        return 1;
    }

    /**
     * Patterns below 12 are "mipatN.bmp", so 5 gives "mipat5.bmp". From 12 on the name is "pat"
     * plus (N - 10) padded to two digits, so 12 gives "pat02.bmp" and 25 gives "pat15.bmp".
     */
    public static URI createBmpUri(int brushPattern) {
        if (brushPattern < 12) {
            return URI.create(BRUSH_URI + "mipat" + brushPattern + ".bmp");
        }
        // Locale.ROOT keeps the digits ASCII whatever the default locale.
        return URI.create(BRUSH_URI + String.format(Locale.ROOT, "pat%02d.bmp", brushPattern - 10));
    }

    /**
     * Creates a legacy symbol: a character of the "MapInfo 3.0 Compatible" font.
     *
     * @param size the size in points.
     */
    public static IFontSymbol create30CompatibleSymbol(int shape, Color color, int size) {
        return create30CompatibleSymbol(shape, color, new PaperLength(size, PaperUnit.POINT));
    }

    public static IFontSymbol create30CompatibleSymbol(int shape, Color color, PaperLength size) {
        FontImpl font = new FontImpl();
        font.setFamily(SYMBOL_30_FONT);
        font.setSize(size);
        font.setPaint(color);
        FontSymbol symbol = new FontSymbol();
        // The shape number is used directly as the character code in the legacy symbol font.
        symbol.setChars(String.valueOf((char) shape));
        symbol.setFont(font);
        return symbol;
    }

    /**
     * Creates a legacy symbol of the given shape, size in points and color.
     */
    public static ISymbol createSymbol(int shape, int size, Color color) {
        return create30CompatibleSymbol(shape, color, size);
    }

    /**
     * Creates the filled triangle drawn along a line to show its direction. The triangle points
     * along the x axis and is three times the line width high, at least 9 pixels.
     */
    public static IPointStyle createFilledTrianglePointStyleForLineDirection(Color color, ILineStyle lineStyle, int dpi) {
        double widthInPixels = 1.0;
        if (lineStyle != null && lineStyle.getWidth() != null) {
            // Without a line style or width the line counts as 1 pixel wide.
            widthInPixels = lineStyle.getWidth().getValue(PaperUnit.PIXEL, dpi);
        }
        // A 1 px line gives 9 px and a 4 px line gives 12 px.
        double size = Math.max(9.0, 3.0 * widthInPixels);

        GeneralPath triangle = new GeneralPath();
        // The outline spans -1 to 1 on both axes with its tip at (1, 0), so the symbol size scales
        // it and the tip points along +x.
        triangle.moveTo(-1.0f, -1.0f);
        triangle.lineTo(1.0f, 0.0f);
        triangle.lineTo(-1.0f, 1.0f);
        triangle.closePath();

        // There is no border, so only the fill colour shows.
        AreaStyle areaStyle = new AreaStyle(ILineStyle.NONE, new Interior());
        FillRendition fill = new FillRendition();
        fill.setFill(color);
        areaStyle.getInterior().add(fill);

        VectorSymbol symbol = new VectorSymbol();
        symbol.setShape(triangle);
        symbol.setSize(new PaperLength(size, PaperUnit.PIXEL));
        symbol.setAreaStyle(areaStyle);
        symbol.setRotation(new Angle(0, AngularUnit.DEGREE));
        return new PointStyle(new ISymbol[]{symbol});
    }
}
