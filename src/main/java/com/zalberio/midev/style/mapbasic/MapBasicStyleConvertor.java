/*
 * Converts between MapBasic style clause text and style objects, in both directions, using static
 * methods only. getStyle runs parse to split the text into Clause objects, each a lowercased
 * keyword with String or Double arguments, and dispatches each clause to toPen, toBrush, toSymbol
 * or toFont. One clause yields its own style; several yield a CompositeStyle. The getString
 * overloads go the other way, each writing one clause, and the composite overload joins them. Both
 * directions share the font and bitmap bit constants and the width, size and color helpers, so a
 * written clause reads back to the same settings.
 */
package com.zalberio.midev.style.mapbasic;

import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.BitmapSymbol;
import com.zalberio.midev.style.ColorAdjustment;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.InvalidStyleException;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Converts MapBasic style clauses to styles and back:
 * <ul>
 * <li>{@code Pen (width, pattern, color)}: width 1 to 7 is in pixels, 11 and above is
 * 10 + tenths of a point;</li>
 * <li>{@code Brush (pattern, forecolor [, backcolor])}: no backcolor leaves the background
 * transparent;</li>
 * <li>{@code Symbol (shape, color, size)} for the legacy shapes 31 to 67,
 * {@code Symbol (shape, color, size, fontname, fontstyle, rotation)} for font symbols and
 * {@code Symbol (filename, color, size, customstyle)} for bitmap symbols;</li>
 * <li>{@code Font (fontname, style, size, forecolor [, backcolor])}.</li>
 * </ul>
 * Colors are RGB integers (red * 65536 + green * 256 + blue). A string holding one clause gives
 * that style alone; several clauses give a composite style in which a Pen is also the border of
 * the Brush.
 */
public final class MapBasicStyleConvertor {

    /** Font style bits. */
    private static final int BOLD = 1;
    private static final int ITALIC = 2;
    private static final int UNDERLINE = 4;
    private static final int STRIKEOUT = 8;
    private static final int OUTLINE = 16;
    private static final int SHADOW = 32;
    /**
     * Bits 64 and 128 have no constant here, so applyFontStyle ignores them when reading and
     * toFontStyle never writes them.
     */
    private static final int HALO = 256;
    private static final int ALL_CAPS = 512;
    private static final int EXPANDED = 1024;

    /** Bitmap symbol custom style bits. */
    private static final int SHOW_BACKGROUND = 1;
    /**
     * Reading sets a non-white color adjustment only when this bit is present; writing sets the
     * bit whenever the symbol has a non-white adjustment color.
     */
    private static final int APPLY_COLOR = 2;

    /**
     * Pen widths up to this value are pixels; toPen rejects 8 to 10 and reads 11 and above as
     * tenths of a point.
     */
    private static final int MAX_PIXEL_PEN_WIDTH = 7;

    /**
     * All members are static, so no instance is ever needed.
     */
    private MapBasicStyleConvertor() {
    }

    /**
     * Parses one or more MapBasic style clauses.
     *
     * @throws InvalidStyleException if the text is not made of Pen, Brush, Symbol and Font clauses.
     */
    public static IStyle getStyle(String mapBasic) {
        // parse rejects malformed or blank text and never returns an empty list, so at least one
        // clause is handled below.
        List<Clause> clauses = parse(mapBasic);
        ILineStyle pen = null;
        IInterior brush = null;
        IPointStyle symbol = null;
        ITextStyle font = null;
        // A later clause of the same kind replaces an earlier one: "Pen (1,2,0) Pen (3,2,0)" keeps
        // the second pen, but still counts as two clauses and so gives a composite style.
        for (Clause clause : clauses) {
            switch (clause.m_name) {
                case "pen":
                    pen = toPen(clause);
                    break;
                case "brush":
                    brush = toBrush(clause);
                    break;
                case "symbol":
                    symbol = toSymbol(clause);
                    break;
                case "font":
                    font = toFont(clause);
                    break;
                default:
                    // The keyword is checked only after the whole text has parsed, so one unknown
                    // clause rejects text whose other clauses are valid.
                    throw new InvalidStyleException("Unknown MapBasic clause: " + clause.m_name);
            }
        }
        // A single clause returns its own style, and a lone Brush is wrapped in an area style with
        // no border; a Font clause returns its text style.
        if (clauses.size() == 1) {
            if (pen != null) {
                return pen;
            }
            if (brush != null) {
                return new AreaStyle(null, brush);
            }
            return symbol != null ? symbol : font;
        }
        // Parts with no clause stay null in the composite.
        CompositeStyle style = new CompositeStyle();
        style.setLineStyle(pen);
        if (brush != null) {
            // The same Pen, through getCopy, also becomes the brush border; without a Pen the area
            // has no border.
            style.setAreaStyle(new AreaStyle(pen == null ? null : pen.getCopy(), brush));
        }
        style.setPointStyle(symbol);
        style.setTextStyle(font);
        return style;
    }

    /**
     * @return the Pen clause of a line style.
     */
    public static String getString(ILineStyle lineStyle) {
        // Values set directly on the line style win; a missing width or color comes from the first
        // rendition unless that rendition is NONE, and only a Color stroke supplies a color.
        Integer pattern = lineStyle.getPattern();
        PaperLength width = lineStyle.getWidth();
        Color color = lineStyle.getColor();
        ILineRendition rendition = lineStyle.isEmpty() ? null : lineStyle.get(0);
        if (rendition != null && rendition != ILineRendition.NONE) {
            if (width == null) {
                width = rendition.getWidth();
            }
            if (color == null && rendition.getStroke() instanceof Color) {
                color = (Color) rendition.getStroke();
            }
        }
        if (pattern == null) {
            // Without an explicit pattern, NONE styles and styles without a usable rendition get
            // pattern 1, others 2; a style with one solid Color rendition therefore writes pattern
            // 2.
            pattern = lineStyle == ILineStyle.NONE || rendition == null || rendition == ILineRendition.NONE ? 1 : 2;
        }
        // With toPenWidth, a null width writes 1, 2 pixels writes 2 and 1.5 points writes 10 + 15
        // = 25; a null color writes 0.
        return "Pen (" + toPenWidth(width) + "," + pattern + "," + toRGB(color) + ")";
    }

    /**
     * @return the Pen clause of the border, when there is one, and the Brush clause of the interior.
     */
    public static String getString(IAreaStyle areaStyle) {
        StringBuilder result = new StringBuilder();
        ILineStyle border = areaStyle.getBorder();
        if (border != null) {
            // The border goes first as its own Pen clause, which getStyle reads back as both the
            // line style and the brush border.
            result.append(getString(border)).append(' ');
        }
        IInterior interior = areaStyle.getInterior();
        if (interior == null || interior == IInterior.NONE) {
            // A missing or NONE interior writes pattern 1 with color 0.
            result.append("Brush (1,0)");
            return result.toString();
        }
        Integer pattern = interior.getPattern();
        Color foreground = interior.getForeground();
        Color background = interior.getBackground();
        Boolean transparent = interior.isBackgroundTransparent();
        // With a rendition, the pattern is derived by SimpleStyleFactory and a Color fill supplies
        // the foreground; without one, pattern 1 is used when there is no foreground and 2
        // otherwise.
        if (!interior.isEmpty()) {
            IFillRendition fill = interior.get(0);
            if (pattern == null) {
                pattern = SimpleStyleFactory.calculateBrushPattern(fill);
            }
            if (foreground == null && fill.getFill() instanceof Color) {
                foreground = (Color) fill.getFill();
            }
        } else if (pattern == null) {
            pattern = foreground == null ? 1 : 2;
        }
        result.append("Brush (").append(pattern).append(',').append(toRGB(foreground));
        // A background is written only when present and not flagged transparent, and a null flag
        // counts as opaque; toBrush reads a third argument back as a background.
        if (background != null && !Boolean.TRUE.equals(transparent)) {
            result.append(',').append(toRGB(background));
        }
        return result.append(')').toString();
    }

    /**
     * @return the Symbol clause of the first symbol of a point style.
     */
    public static String getString(IPointStyle pointStyle) {
        if (pointStyle.isEmpty()) {
            // Only the first symbol has a MapBasic form, so any further symbols are dropped, and
            // an empty style fails.
            throw new InvalidStyleException("A point style without symbols has no MapBasic form");
        }
        ISymbol symbol = pointStyle.get(0);
        if (symbol instanceof IFontSymbol) {
            IFontSymbol fontSymbol = (IFontSymbol) symbol;
            IFont font = fontSymbol.getFont();
            String chars = fontSymbol.getChars();
            // The shape is the code of the first character, falling back to 32 when there are no
            // characters.
            int shape = chars == null || chars.isEmpty() ? 32 : chars.charAt(0);
            Color color = font != null && font.getPaint() instanceof Color ? (Color) font.getPaint() : null;
            // Sizes are rounded to whole points, with 12 when there is no font or no font size.
            int size = font == null ? 12 : toPoints(font.getSize(), 12);
            String family = font == null ? null : font.getFamily();
            // With no family or the "MapInfo 3.0 Compatible" family, the three-argument legacy
            // form is written, so rotation and font style are not kept.
            if (family == null || "mapinfo 3.0 compatible".equalsIgnoreCase(family)) {
                return "Symbol (" + shape + "," + toRGB(color) + "," + size + ")";
            }
            // The symbol's own rotation wins over the point style's; without either, 0 degrees is
            // written, and formatNumber writes 45.0 as "45" and 12.5 as "12.5".
            Angle rotation = fontSymbol.getRotation() != null ? fontSymbol.getRotation() : pointStyle.getRotation();
            double degrees = rotation == null ? 0.0 : rotation.getValue(AngularUnit.DEGREE);
            return "Symbol (" + shape + "," + toRGB(color) + "," + size + "," + quote(family) + ","
                    + toFontStyle(font) + "," + formatNumber(degrees) + ")";
        }
        if (symbol instanceof IBitmapSymbol) {
            IBitmapSymbol bitmap = (IBitmapSymbol) symbol;
            URI uri = bitmap.getURI();
            // A custsymb URI, as built by toBitmapSymbol, writes only its scheme-specific part, so
            // the file name reads back unchanged; other URIs are written whole and a missing URI
            // writes an empty name.
            String name = uri == null ? "" : "custsymb".equalsIgnoreCase(uri.getScheme()) ? uri.getSchemeSpecificPart() : uri.toString();
            ColorAdjustmentSet adjustments = bitmap.getColorAdjustments();
            Color color = adjustments == null ? null : adjustments.getNonWhite();
            // This inverts toBitmapSymbol: custom style 0 reads as a white adjustment with no
            // color and writes 0 again, and custom style 3 reads as a color with no white entry
            // and writes 3.
            int customStyle = color == null ? 0 : APPLY_COLOR;
            if (adjustments == null || adjustments.get(Color.WHITE) == null) {
                customStyle |= SHOW_BACKGROUND;
            }
            int size = 12;
            // A NATIVE or missing height keeps the default of 12; otherwise the height is
            // converted to points, treating a missing unit as points.
            if (bitmap.getHeight() != null && bitmap.getHeight() != IBitmapSymbol.Length.NATIVE) {
                PaperUnit unit = bitmap.getUnit() == null ? PaperUnit.POINT : bitmap.getUnit();
                size = toPoints(new PaperLength(bitmap.getHeight().getLength(), unit), 12);
            }
            return "Symbol (" + quote(name) + "," + toRGB(color) + "," + size + "," + customStyle + ")";
        }
        // Any other kind of symbol fails.
        throw new InvalidStyleException("A " + symbol.getClass().getSimpleName() + " has no MapBasic form");
    }

    /**
     * @return the clauses of the parts of a composite style, separated by blanks. The area style
     * gives the Pen when there is no line style.
     */
    public static String getString(ICompositeStyle compositeStyle) {
        // Parts are written in the order Pen, Brush, Symbol, Font, and missing parts are skipped.
        List<String> parts = new ArrayList<>();
        ILineStyle lineStyle = compositeStyle.getLineStyle();
        IAreaStyle areaStyle = compositeStyle.getAreaStyle();
        if (lineStyle != null) {
            parts.add(getString(lineStyle));
        }
        if (areaStyle != null) {
            // When a line style exists, the area border is left out so only one Pen is written;
            // getStyle then reuses that Pen as the border, so a border differing from the line
            // style is not kept.
            parts.add(lineStyle == null ? getString(areaStyle) : getString(new AreaStyle(null, areaStyle.getInterior())));
        }
        if (compositeStyle.getPointStyle() != null && !compositeStyle.getPointStyle().isEmpty()) {
            parts.add(getString(compositeStyle.getPointStyle()));
        }
        ITextStyle textStyle = compositeStyle.getTextStyle();
        // A text style is written only through its font; one without a font writes no clause.
        if (textStyle != null && textStyle.getFont() != null) {
            parts.add(getString(textStyle.getFont()));
        }
        return String.join(" ", parts);
    }

    private static String getString(IFont font) {
        Color foreground = font.getPaint() instanceof Color ? (Color) font.getPaint() : null;
        // A missing family writes an empty string and a missing size writes 10 points; a non-Color
        // paint writes 0.
        String result = "Font (" + quote(font.getFamily() == null ? "" : font.getFamily()) + "," + toFontStyle(font) + ","
                + toPoints(font.getSize(), 10) + "," + toRGB(foreground);
        // A Color effect paint becomes the optional fifth argument, which toFont reads back as the
        // effect paint.
        if (font.getEffectPaint() instanceof Color) {
            result += "," + toRGB((Color) font.getEffectPaint());
        }
        return result + ")";
    }

    // ---------------------------------------------------------------- clauses to styles

    private static ILineStyle toPen(Clause clause) {
        clause.assertCount(3, 3);
        int width = clause.getInt(0);
        int pattern = clause.getInt(1);
        Color color = clause.getColor(2);
        PaperLength length;
        // Widths of 7 or less, including 0 and negatives, become pixels; 25 becomes (25 - 10) / 10
        // = 1.5 points; 9 is rejected.
        if (width <= MAX_PIXEL_PEN_WIDTH) {
            length = new PaperLength(width, PaperUnit.PIXEL);
        } else if (width > 10) {
            length = new PaperLength((width - 10) / 10.0, PaperUnit.POINT);
        } else {
            throw new InvalidStyleException("Invalid pen width: " + width);
        }
        return SimpleStyleFactory.createPen(pattern, length, color);
    }

    private static IInterior toBrush(Clause clause) {
        clause.assertCount(2, 3);
        int pattern = clause.getInt(0);
        Color foreground = clause.getColor(1);
        // The fourth argument to createBrush is true exactly when a background color was given.
        Color background = clause.size() == 3 ? clause.getColor(2) : null;
        return SimpleStyleFactory.createBrush(pattern, foreground, background, background != null);
    }

    private static IPointStyle toSymbol(Clause clause) {
        // A quoted first argument selects a bitmap symbol, which needs exactly 4 arguments; three
        // numbers select a legacy symbol; anything else must have 6, so 4 or 5 numeric arguments
        // fail.
        clause.assertCount(3, 6);
        ISymbol symbol;
        if (clause.isString(0)) {
            clause.assertCount(4, 4);
            MapBasicBitmapSymbolProperties properties = new MapBasicBitmapSymbolProperties(clause.getString(0),
                    clause.getColor(1), clause.getInt(2), (clause.getInt(3) & SHOW_BACKGROUND) != 0);
            // Transparency is the inverse of SHOW_BACKGROUND, which makes toBitmapSymbol add the
            // white adjustment when the bit is clear.
            properties.setTransparent(!properties.isShowBackground());
            symbol = toBitmapSymbol(properties, (clause.getInt(3) & APPLY_COLOR) != 0);
        } else if (clause.size() == 3) {
            MapBasic30SymbolProperties properties = toMapBasic30SymbolProperties(clause);
            symbol = SimpleStyleFactory.create30CompatibleSymbol(properties.getShape(), properties.getColor(),
                    properties.getSize());
        } else {
            clause.assertCount(6, 6);
            FontImpl font = new FontImpl();
            font.setFamily(clause.getString(3));
            font.setSize(new PaperLength(clause.getInt(2), PaperUnit.POINT));
            font.setPaint(clause.getColor(1));
            applyFontStyle(font, clause.getInt(4));
            FontSymbol fontSymbol = new FontSymbol();
            // The shape code is truncated to an int and then used as a single character, so 65
            // gives "A".
            fontSymbol.setChars(String.valueOf((char) clause.getInt(0)));
            fontSymbol.setFont(font);
            // Rotation is read with getDouble, so fractional degrees are kept, unlike the integer
            // arguments.
            fontSymbol.setRotation(new Angle(clause.getDouble(5), AngularUnit.DEGREE));
            symbol = fontSymbol;
        }
        return new PointStyle(new ISymbol[]{symbol});
    }

    private static MapBasic30SymbolProperties toMapBasic30SymbolProperties(Clause clause) {
        // An IllegalArgumentException raised here is rethrown as InvalidStyleException with the
        // same message and cause.
        try {
            return new MapBasic30SymbolProperties(clause.getInt(0), clause.getColor(1), clause.getInt(2));
        } catch (IllegalArgumentException e) {
            throw new InvalidStyleException(e.getMessage(), e);
        }
    }

    private static IBitmapSymbol toBitmapSymbol(MapBasicBitmapSymbolProperties properties, boolean applyColor) {
        BitmapSymbol symbol = new BitmapSymbol();
        try {
            // The three-argument URI constructor quotes illegal characters in the file name, and
            // getSchemeSpecificPart decodes them again when writing; a syntax failure becomes
            // InvalidStyleException.
            symbol.setURI(new URI("custsymb", properties.getUri(), null));
        } catch (URISyntaxException e) {
            throw new InvalidStyleException("Invalid symbol file: " + properties.getUri(), e);
        }
        symbol.setHeight(properties.getSize());
        symbol.setUnit(PaperUnit.POINT);
        ColorAdjustmentSet adjustments = new ColorAdjustmentSet();
        // This white entry, with value 0, is what getString checks to decide whether to leave out
        // SHOW_BACKGROUND.
        if (Boolean.TRUE.equals(properties.isTransparent())) {
            adjustments.add(Color.WHITE, new ColorAdjustment(Integer.valueOf(0)));
        }
        if (applyColor) {
            adjustments.setNonWhite(properties.getColor());
        }
        symbol.setColorAdjustments(adjustments);
        return symbol;
    }

    private static ITextStyle toFont(Clause clause) {
        clause.assertCount(4, 5);
        MapBasicFontProperties properties = new MapBasicFontProperties();
        properties.setFontName(clause.getString(0));
        properties.setStyle(clause.getInt(1));
        properties.setSize(clause.getInt(2));
        // Colors are read as plain integers; new Color(int) uses only the low 24 bits and makes
        // the color opaque.
        properties.setForeground_color(clause.getInt(3));
        if (clause.size() == 5) {
            properties.setBackground_color(clause.getInt(4));
        }
        FontImpl font = new FontImpl();
        font.setFamily(properties.getFontName());
        font.setSize(new PaperLength(properties.getSize(), PaperUnit.POINT));
        font.setPaint(new Color(properties.getForeground_color()));
        if (properties.getBackground_color() != null) {
            font.setEffectPaint(new Color(properties.getBackground_color()));
            // A background without the halo or outline bits gives a BOX effect: style 0 with a
            // background gives BOX, style 256 gives HALO.
            if ((properties.getStyle() & (HALO | OUTLINE)) == 0) {
                font.setTextEffect(IFont.TextEffect.BOX);
            }
        }
        // This must run after the BOX choice; applyFontStyle only fills in NONE when no effect is
        // set yet, so BOX survives.
        applyFontStyle(font, properties.getStyle());
        TextStyle style = new TextStyle();
        style.setFont(font);
        return style;
    }

    private static void applyFontStyle(IFont font, int style) {
        font.setFontWeight((style & BOLD) != 0 ? IFont.FontWeight.BOLD : IFont.FontWeight.NORMAL);
        font.setFontFaceStyle((style & ITALIC) != 0 ? IFont.FontFaceStyle.ITALIC : IFont.FontFaceStyle.NORMAL);
        boolean underline = (style & UNDERLINE) != 0;
        boolean strikeout = (style & STRIKEOUT) != 0;
        font.setTextDecoration(underline && strikeout ? IFont.TextDecoration.STRIKEOUT_UNDERLINE
                : underline ? IFont.TextDecoration.UNDERLINE
                : strikeout ? IFont.TextDecoration.STRIKEOUT : IFont.TextDecoration.NONE);
        // Halo wins over outline when both bits are set, so style 272 gives HALO.
        if ((style & HALO) != 0) {
            font.setTextEffect(IFont.TextEffect.HALO);
        } else if ((style & OUTLINE) != 0) {
            font.setTextEffect(IFont.TextEffect.GLYPH_OUTLINE);
        } else if (font.getTextEffect() == null) {
            font.setTextEffect(IFont.TextEffect.NONE);
        }
        font.setShadow((style & SHADOW) != 0);
        font.setTextCase((style & ALL_CAPS) != 0 ? IFont.TextCase.UPPER : IFont.TextCase.DEFAULT);
        font.setExpanded((style & EXPANDED) != 0);
    }

    /**
     * This inverts applyFontStyle; a null font gives 0.
     */
    private static int toFontStyle(IFont font) {
        int style = 0;
        if (font == null) {
            return style;
        }
        IFont.FontWeight weight = font.getFontWeight();
        // Enum compareTo uses declaration order, so every weight declared at or after WEIGHT_600
        // counts as bold.
        if (weight == IFont.FontWeight.BOLD || (weight != null && weight.compareTo(IFont.FontWeight.WEIGHT_600) >= 0)) {
            style |= BOLD;
        }
        // Oblique is also written as italic, so it reads back as ITALIC.
        if (font.getFontFaceStyle() == IFont.FontFaceStyle.ITALIC || font.getFontFaceStyle() == IFont.FontFaceStyle.OBLIQUE) {
            style |= ITALIC;
        }
        IFont.TextDecoration decoration = font.getTextDecoration();
        if (decoration == IFont.TextDecoration.UNDERLINE || decoration == IFont.TextDecoration.STRIKEOUT_UNDERLINE) {
            style |= UNDERLINE;
        }
        if (decoration == IFont.TextDecoration.STRIKEOUT || decoration == IFont.TextDecoration.STRIKEOUT_UNDERLINE) {
            style |= STRIKEOUT;
        }
        if (font.getTextEffect() == IFont.TextEffect.HALO) {
            style |= HALO;
        } else if (font.getTextEffect() == IFont.TextEffect.GLYPH_OUTLINE) {
            style |= OUTLINE;
        }
        if (Boolean.TRUE.equals(font.hasShadow())) {
            style |= SHADOW;
        }
        if (font.getTextCase() == IFont.TextCase.UPPER) {
            style |= ALL_CAPS;
        }
        if (Boolean.TRUE.equals(font.isExpanded())) {
            style |= EXPANDED;
        }
        return style;
    }

    // ---------------------------------------------------------------- values

    private static int toPenWidth(PaperLength width) {
        // A null width writes 1.
        if (width == null) {
            return 1;
        }
        // Pixel widths up to 7 are rounded, with a minimum of 1, so 0 pixels writes 1; larger
        // pixel widths and other units go through points at PaperUnit.DEFAULT_DPI.
        if (width.getUnit() == PaperUnit.PIXEL && width.getValue() <= MAX_PIXEL_PEN_WIDTH) {
            return Math.max(1, (int) Math.round(width.getValue()));
        }
        return 10 + (int) Math.round(width.getValue(PaperUnit.POINT, PaperUnit.DEFAULT_DPI) * 10.0);
    }

    private static int toPoints(PaperLength length, int defaultPoints) {
        // Rounds to the nearest whole point; a null length gives the caller's default.
        if (length == null) {
            return defaultPoints;
        }
        return (int) Math.round(length.getValue(PaperUnit.POINT, PaperUnit.DEFAULT_DPI));
    }

    private static int toRGB(Color color) {
        // The alpha bits are dropped: opaque red writes 255 * 65536 = 16711680, and null writes 0.
        return color == null ? 0 : color.getRGB() & 0xFFFFFF;
    }

    private static String quote(String text) {
        // Inner quotes are doubled, so a"b becomes "a""b", which parse reads back as a"b.
        return '"' + text.replace("\"", "\"\"") + '"';
    }

    private static String formatNumber(double value) {
        // Whole values lose their fraction, so 90.0 writes "90".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---------------------------------------------------------------- parsing

    /**
     * One clause: a keyword and its arguments, each a number or a quoted string.
     */
    private static final class Clause {
        /**
         * The keyword is lowercased with Locale.ROOT by parse, so "PEN" matches "pen" in getStyle.
         */
        private final String m_name;
        /**
         * Each argument is a String when it was quoted and a Double otherwise.
         */
        private final List<Object> m_arguments = new ArrayList<>();

        Clause(String name) {
            m_name = name;
        }

        int size() {
            return m_arguments.size();
        }

        void assertCount(int min, int max) {
            // Both bounds are inclusive.
            if (size() < min || size() > max) {
                throw new InvalidStyleException("Wrong number of arguments in MapBasic " + m_name + " clause: " + size());
            }
        }

        boolean isString(int index) {
            return m_arguments.get(index) instanceof String;
        }

        String getString(int index) {
            Object argument = m_arguments.get(index);
            if (!(argument instanceof String)) {
                throw new InvalidStyleException("Expected a quoted string in MapBasic " + m_name + " clause: " + argument);
            }
            return (String) argument;
        }

        double getDouble(int index) {
            Object argument = m_arguments.get(index);
            if (!(argument instanceof Double)) {
                throw new InvalidStyleException("Expected a number in MapBasic " + m_name + " clause: " + argument);
            }
            return (Double) argument;
        }

        int getInt(int index) {
            // The cast truncates toward zero: 2.9 gives 2 and -1.5 gives -1.
            return (int) getDouble(index);
        }

        Color getColor(int index) {
            // Only the low 24 bits are kept, so 16777216 + 255 gives pure blue.
            return new Color(getInt(index) & 0xFFFFFF);
        }
    }

    /**
     * The grammar is a keyword of letters, optional blanks, "(", arguments separated by commas,
     * then ")"; clauses need no separator, so "Pen(1,2,0)Brush(2,0)" is accepted.
     */
    private static List<Clause> parse(String text) {
        List<Clause> clauses = new ArrayList<>();
        int length = text.length();
        int i = skipBlanks(text, 0);
        while (i < length) {
            int start = i;
            // The keyword ends at the first non-letter; text that does not start with a letter
            // fails.
            while (i < length && Character.isLetter(text.charAt(i))) {
                i++;
            }
            if (start == i) {
                throw new InvalidStyleException("Invalid MapBasic style: " + text);
            }
            Clause clause = new Clause(text.substring(start, i).toLowerCase(Locale.ROOT));
            i = skipBlanks(text, i);
            if (i >= length || text.charAt(i) != '(') {
                throw new InvalidStyleException("Missing '(' in MapBasic style: " + text);
            }
            i = skipBlanks(text, i + 1);
            while (true) {
                if (i >= length) {
                    throw new InvalidStyleException("Missing ')' in MapBasic style: " + text);
                }
                // Inside quotes a doubled quote stands for one quote, and any other character,
                // including a comma or parenthesis, is taken literally.
                if (text.charAt(i) == '"') {
                    StringBuilder value = new StringBuilder();
                    i++;
                    while (true) {
                        if (i >= length) {
                            throw new InvalidStyleException("Unclosed string in MapBasic style: " + text);
                        }
                        char c = text.charAt(i++);
                        if (c == '"') {
                            if (i < length && text.charAt(i) == '"') {
                                value.append('"');
                                i++;
                            } else {
                                break;
                            }
                        } else {
                            value.append(c);
                        }
                    }
                    clause.m_arguments.add(value.toString());
                } else {
                    int numberStart = i;
                    // A number runs up to a comma, ")" or an ASCII blank, and Double.valueOf then
                    // parses it, so "1e3" gives 1000; an empty token, as in "(1,,2)", fails as an
                    // invalid number.
                    while (i < length && ",) \t\r\n".indexOf(text.charAt(i)) < 0) {
                        i++;
                    }
                    try {
                        clause.m_arguments.add(Double.valueOf(text.substring(numberStart, i)));
                    } catch (NumberFormatException e) {
                        throw new InvalidStyleException("Invalid number in MapBasic style: " + text, e);
                    }
                }
                i = skipBlanks(text, i);
                // After each argument only a comma or ")" may follow; a trailing comma in "(1,)"
                // leaves an empty number and fails.
                if (i < length && text.charAt(i) == ',') {
                    i = skipBlanks(text, i + 1);
                } else if (i < length && text.charAt(i) == ')') {
                    i++;
                    break;
                } else {
                    throw new InvalidStyleException("Expected ',' or ')' in MapBasic style: " + text);
                }
            }
            clauses.add(clause);
            i = skipBlanks(text, i);
        }
        if (clauses.isEmpty()) {
            // Empty or blank text yields no clauses and is rejected.
            throw new InvalidStyleException("Empty MapBasic style");
        }
        return clauses;
    }

    private static int skipBlanks(String text, int index) {
        // Uses Character.isWhitespace, so tabs and line breaks count as blanks between tokens.
        while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
            index++;
        }
        return index;
    }
}
