package com.zalberio.midev.util;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.awt.Transparency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

public class ColorUtilities
{

    // Lookup tables between the CSS named colors and their Color values.

    private static final Map<String, Color> JAVA_COLOR = new HashMap<> (17);
    /**
     * Reverse map from Color to name. Lookup uses Color.equals, which compares the full ARGB
     * value, so a translucent red does not match "red".
     */
    private static final Map<Color, String> CSS_COLOR = new HashMap<> (17);

    private static final Color CSS_BLACK = Color.black;
    /**
     * Color.lightGray is 192,192,192 and Color.gray is 128,128,128, matching silver and gray in
     * CSS.
     */
    private static final Color CSS_SILVER = Color.lightGray;
    private static final Color CSS_GRAY = Color.gray;
    private static final Color CSS_WHITE = Color.white;
    private static final Color CSS_MAROON = new Color (128, 0, 0);
    private static final Color CSS_RED = Color.red;
    private static final Color CSS_PURPLE = new Color (128, 0, 128);
    private static final Color CSS_FUCHSIA = Color.magenta;
    private static final Color CSS_GREEN = new Color (0, 128, 0);
    private static final Color CSS_LIME = Color.green;
    private static final Color CSS_OLIVE = new Color (128, 128, 0);
    private static final Color CSS_YELLOW = Color.yellow;
    private static final Color CSS_NAVY = new Color (0, 0, 128);
    private static final Color CSS_BLUE = Color.blue;
    private static final Color CSS_TEAL = new Color (0, 128, 128);
    private static final Color CSS_AQUA = Color.cyan;

    static
    {

        JAVA_COLOR.put ("black", CSS_BLACK);
        JAVA_COLOR.put ("silver", CSS_SILVER);
        JAVA_COLOR.put ("gray", CSS_GRAY);
        // Both spellings parse to gray, but the reverse map holds only one name per color, so
        // output is always "gray".
        JAVA_COLOR.put ("grey", CSS_GRAY);
        JAVA_COLOR.put ("white", CSS_WHITE);
        JAVA_COLOR.put ("maroon", CSS_MAROON);
        JAVA_COLOR.put ("red", CSS_RED);
        JAVA_COLOR.put ("purple", CSS_PURPLE);
        JAVA_COLOR.put ("fuchsia", CSS_FUCHSIA);
        JAVA_COLOR.put ("green", CSS_GREEN);
        JAVA_COLOR.put ("lime", CSS_LIME);
        JAVA_COLOR.put ("olive", CSS_OLIVE);
        JAVA_COLOR.put ("yellow", CSS_YELLOW);
        JAVA_COLOR.put ("navy", CSS_NAVY);
        JAVA_COLOR.put ("blue", CSS_BLUE);
        JAVA_COLOR.put ("teal", CSS_TEAL);
        JAVA_COLOR.put ("aqua", CSS_AQUA);

        CSS_COLOR.put (CSS_BLACK, "black");
        CSS_COLOR.put (CSS_SILVER, "silver");
        CSS_COLOR.put (CSS_GRAY, "gray");
        CSS_COLOR.put (CSS_WHITE, "white");
        CSS_COLOR.put (CSS_MAROON, "maroon");
        CSS_COLOR.put (CSS_RED, "red");
        CSS_COLOR.put (CSS_PURPLE, "purple");
        CSS_COLOR.put (CSS_FUCHSIA, "fuchsia");
        CSS_COLOR.put (CSS_GREEN, "green");
        CSS_COLOR.put (CSS_LIME, "lime");
        CSS_COLOR.put (CSS_OLIVE, "olive");
        CSS_COLOR.put (CSS_YELLOW, "yellow");
        CSS_COLOR.put (CSS_NAVY, "navy");
        CSS_COLOR.put (CSS_BLUE, "blue");
        CSS_COLOR.put (CSS_TEAL, "teal");
        CSS_COLOR.put (CSS_AQUA, "aqua");

    }

    public static enum CSSColorType
    {
        HEXADECIMAL, RGB
    }

    /**
     * Returns the CSS representation for the specified color: a CSS color name if one matches,
     * otherwise the 'rgb(red, green, blue)' notation for opaque colors or the
     * 'rgba(red, green, blue, alpha)' notation for others.
     *
     * @param color The color to convert; can't be {@code null}.
     * @return The CSS color.
     * @throws NullPointerException If the specified color is {@code null}.
     */
    public static String toCss(Color color) {
        Objects.requireNonNull(color, "Specified color cannot be null.");

        // Check for built-in CSS colors.
        String colorName = CSS_COLOR.get(color);
        // A named match returns before the opacity check, but only fully opaque colors can equal
        // these map keys.
        if (colorName != null)
            return colorName;

        // See if the color is opaque.
        if (color.getTransparency() == Transparency.OPAQUE)
            return "rgb(" + color.getRed() + "," + color.getGreen()
                    + "," + color.getBlue() + ")";
        else
            return "rgba(" + color.getRed() + "," + color.getGreen()
                    + "," + color.getBlue() + "," +
                    String.format(Locale.ROOT, "%.2f", color.getAlpha() / 255.0) + ")";
    }

    /**
     * Convenience method. Equivalent to {@code toCss(Color)} if {@code hasAlpha} is true;
     * otherwise equivalent to {@code toCss(Color)} except alpha is always 1.0.
     *
     * @param color The color to convert; can't be {@code null}.
     * @param hasAlpha {@code true} indicates standard conversion; {@code false} indicates always fully opaque.
     * @return The CSS color.
     * @throws NullPointerException If {@code color} is {@code null}.
     */
    public static String toCss(Color color, boolean hasAlpha) {
        // Rebuilding the color with hasalpha false forces alpha to 255, so the named or rgb() form
        // is always chosen.
        if (!hasAlpha)
            return toCss(new Color(color.getRGB(), false));
        else
            return toCss(color);
    }

    /**
     * Converts the specified value to a hexadecimal number, padded up to two characters if needed.
     */
    private static String toHex(int v) {
        // Pads to two digits, so 5 gives "05" and 255 gives "ff". Values above 255 would produce
        // more than two digits.
        if (v < 16)
            return "0" + Integer.toHexString(v);
        else
            return Integer.toHexString(v);
    }

    public static String createCssColor (Color color,
                                         CSSColorType colorType,
                                         boolean bIncludeAlpha)
    {

        // Name lookup drops alpha, so when alpha is excluded, a translucent red still yields
        // "red".
        if (!bIncludeAlpha || color.getTransparency () == Transparency.OPAQUE)
        {
            // The lookup is skipped when alpha is requested and the color is translucent, so the
            // alpha value is not lost to a plain name.
            String colorName = CSS_COLOR.get (new Color (color.getRGB (), false));
            if (colorName != null)
                return colorName;
        }

        if (colorType == CSSColorType.RGB)
        {
            return toCss(color, bIncludeAlpha);
        }
        else
        {
            StringBuilder cssColor = new StringBuilder ("#");

            // With alpha included, the hex output is in #aarrggbb order, the same layout
            // createColor reads for 9 characters. Opaque colors still get a leading "ff".
            if (bIncludeAlpha)
                cssColor.append (toHex (color.getAlpha ()));

            cssColor.append (toHex (color.getRed ()))
                    .append (toHex (color.getGreen ()))
                    .append (toHex (color.getBlue ()));

            return cssColor.toString ();
        }
    }


    /**
     * Parses a CSS color; can be any of the following:
     * <ul>
     *  <li>'#rgb' (3-digit hex color)</li>
     *  <li>'#argb' (4-digit hex color, a is alpha)</li>
     *  <li>'#rrggbb' (6-digit hex color)</li>
     *  <li>'#aarrggbb' (8-digit hex color, aa is alpha)</li>
     *  <li>'rgb(red, green, blue)' - with integer values or percentages</li>
     *  <li>'black', 'red', 'aqua', etc., the CSS named colors</li>
     *  <li>A decimal integer specification of a color</li>
     * </ul>
     *
     * @param cssColor The CSS color to parse.
     *
     * @return The parsed <code>Color</code>.
     *
     * @throws InvalidStyleException if the specified color is in bad form/has a bad color name.
     */
    public static Color createColor (String cssColor)
    {
        // Named colors are matched case-insensitively before anything else. A null input throws
        // NullPointerException, and an empty string reaches charAt(0) and throws
        // StringIndexOutOfBoundsException.
        Color color = JAVA_COLOR.get (cssColor.toLowerCase ());
        if (color != null)
            return color;

        if (cssColor.charAt (0) == '#')
        {
            int a;
            int r;
            int g;
            int b;

            // The string length includes the '#', so the valid lengths are 4, 5, 7 and 9. A
            // non-hex digit throws NumberFormatException, not InvalidStyleException.
            switch (cssColor.length ())
            {
                case 4: // #rgb
                {
                    a = 255;

                    r = Integer.parseInt (cssColor.substring (1, 2), 16); // r
                    g = Integer.parseInt (cssColor.substring (2, 3), 16); // g
                    b = Integer.parseInt (cssColor.substring (3), 16); // b

                    // 0xf -> 0xff
                    r = (r << 4) | r;
                    // A short digit is doubled into a full byte, so "#f80" becomes 255,136,0.
                    g = (g << 4) | g;
                    b = (b << 4) | b;

                    break;
                }

                case 7: // #rrggbb
                {
                    a = 255;

                    r = Integer.parseInt (cssColor.substring (1, 3), 16); // r
                    g = Integer.parseInt (cssColor.substring (3, 5), 16); // g
                    b = Integer.parseInt (cssColor.substring (5), 16); // b

                    break;
                }

                case 5: // #argb
                {
                    // In the 4-digit form the first digit is alpha, not red.
                    a = Integer.parseInt (cssColor.substring (1, 2), 16); // a
                    r = Integer.parseInt (cssColor.substring (2, 3), 16); // r
                    g = Integer.parseInt (cssColor.substring (3, 4), 16); // g
                    b = Integer.parseInt (cssColor.substring (4), 16); // b

                    // 0xf -> 0xff
                    a = (a << 4) | a;
                    r = (r << 4) | r;
                    g = (g << 4) | g;
                    b = (b << 4) | b;

                    break;
                }

                case 9: // #aarrggbb
                {
                    a = Integer.parseInt (cssColor.substring (1, 3), 16); // a
                    r = Integer.parseInt (cssColor.substring (3, 5), 16); // r
                    g = Integer.parseInt (cssColor.substring (5, 7), 16); // g
                    b = Integer.parseInt (cssColor.substring (7), 16); // b

                    break;
                }

                default:
                    throw new InvalidStyleException ("Invalid CSS color specified: " + cssColor + ".");
            }

            return new Color (r, g, b, a);
        }

        if (cssColor.startsWith ("rgb("))
        {
            // Only the lowercase "rgb(" prefix is recognized. An "rgba(" string does not match it
            // and falls through to the integer parse.
            cssColor = cssColor.substring (cssColor.indexOf ('(') + 1);

            // Strip off the ')'
            cssColor = cssColor.substring (0, cssColor.indexOf (')')).trim ();

            // Any '%' switches all three channels to percentage parsing, so mixing integers and
            // percentages fails.
            if (cssColor.indexOf ('%') == -1)
            {
                StringTokenizer st = new StringTokenizer(cssColor, ",");

                // Fewer than three tokens throws NoSuchElementException, and any tokens after the
                // third are ignored.
                int r = Integer.parseInt (st.nextToken ().trim ());
                int g = Integer.parseInt (st.nextToken ().trim ());
                int b = Integer.parseInt (st.nextToken ().trim ());

                // Force bounds.
                r = Math.max (Math.min (r, 255), 0);
                g = Math.max (Math.min (g, 255), 0);
                b = Math.max (Math.min (b, 255), 0);

                return new Color (r, g, b);
            }
            else
            {
                StringTokenizer st = new StringTokenizer(cssColor, ",");
                String r = st.nextToken ();
                String g = st.nextToken ();
                String b = st.nextToken ();

                // Strip off the '%'
                r = r.substring(0, r.length() - 1).trim();
                g = g.substring(0, g.length() - 1).trim();
                b = b.substring(0, b.length() - 1).trim();

                // A percentage becomes a 0 to 1 float, for example 50% gives 0.5, which Color maps
                // to roughly 128.
                float red = Float.parseFloat(r) / 100;
                float green = Float.parseFloat(g) / 100;
                float blue = Float.parseFloat(b) / 100;

                // Force bounds.
                red = Math.max (Math.min (red, 1), 0);
                green = Math.max (Math.min (green, 1), 0);
                blue = Math.max (Math.min (blue, 1), 0);

                return new Color(red, green, blue);
            }
        }

        try
        {
            // A decimal integer is read as 0xRRGGBB. The high byte is ignored and alpha is always
            // 255, so 16711680 gives opaque red.
            int rgb = Integer.parseInt (cssColor);

            return new Color (rgb);
        }
        catch (NumberFormatException ignore)
        {
            throw new InvalidStyleException("Invalid CSS color specified: " + cssColor + ".");
        }
    }
}
