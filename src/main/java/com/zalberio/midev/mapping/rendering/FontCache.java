package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

/**
 * Caches Font objects in memory.
 * <p>
 * The preferred way to get a Font object for a given <code>{@link IFont}</code> is to
 * request it via a method in this class.  The implementation of the methods retrieve
 * the Font objects from an internal cache.  If the Font is not in the internal cache,
 * then a new Font is created and saved in the cache.
 */
public final class FontCache
{
    /**
     * Maps the <code>{@link IFont.FontWeight}</code> enums to a Java float representation used in the <code>{@link TextAttribute}</code> enum.
     */
    private static final Map<IFont.FontWeight, Float> FONT_WEIGHT_MAPPER = new EnumMap<IFont.FontWeight, Float>(IFont.FontWeight.class);

    /**
     * An AffineTransform object used to render oblique fonts.
     */
    private static final AffineTransform OBLIQUE_AFFINE_TRANSFORM;

    /**
     * The font cache for MapInfo's fonts that are bundled with the SDK.
     */
    private static final Map<String, Font> MI_FONT_CACHE;

    /**
     * The font cache for all other fonts.
     */
    private static final Map<String, Font> OTHER_FONT_CACHE;

    /**
     * A constant for the MapInfo SDK symbols font family name.
     */
    private static final String MI_SYMBOLS_UNICODE = "mapinfo symbols unicode";

    /**
     * A constant for the MapInfo Solutions symbols font family name.
     */
    private static final String MAP_SYMBOLS_UNICODE = "map symbols unicode";

    /**
     * Holds the mapping of the MapInfo SDK internal font family name to the corresponding physical font file.
     */
    private static final Map<String, String> MI_UNICODE_FONT_MAP;

    /**
     * The per-instance cache of fonts, keyed by a hash code of their attributes.
     */
    private final Map<Integer, Font> m_fontCache = new ConcurrentHashMap<Integer, Font>();

    /**
     * Gets the font associated with the given IFont object.
     *
     * @param font the font character description
     *
     * @return the font associated with the given IFont object
     */
    public Font getFont(IFont font)
    {
        // 72 DPI is used as the default target, so a point size converts to pixels one for one.
        return getFont(font, 72);
    }

    /**
     * Gets the font associated with the given IFont object.
     *
     * @param font the font character description
     * @param dpi  the DPI of the target device
     *
     * @return the font
     */
    public Font getFont(IFont font, int dpi)
    {
        final PaperLength fontSize = CanvasSupport.getFontSize(font);
        // Size is converted to device pixels before rounding, so the same point size at 72 and 144
        // DPI gives distinct cache entries, e.g. 10pt at 144 DPI becomes 20 pixels.
        float fFontSizeInPixel = (float) fontSize.getValue(PaperUnit.PIXEL, Integer.valueOf(dpi));
        // Rounding to whole pixels lets sizes such as 9.6 and 10.4 pixels share one cached Font of
        // size 10.
        int fontSizeInPixel = Math.round(fFontSizeInPixel);

        // The mapped, lowercased name is used both for the cache key and the Font lookup, so
        // legacy and Unicode names resolve to the same entry.
        String fontFamily = mapFontFamilyName(CanvasSupport.getFamily(font));
        final IFont.FontWeight fontWeight = CanvasSupport.getFontWeight(font);
        final IFont.FontFaceStyle fontFaceStyle = CanvasSupport.getFontFaceStyle(font);

        // The key is only a hash, so two different attribute sets that collide would share one
        // cached Font.
        final Integer hashCode = generateHashCode(fontFamily, fontSizeInPixel, fontWeight, fontFaceStyle);

        // A get-then-put without locking can create the same Font twice under concurrency; the
        // later put simply overwrites an equal value.
        Font result = m_fontCache.get(hashCode);
        if (result == null) {
            Map<AttributedCharacterIterator.Attribute, Object> attrMap = buildFontAttributeMap(fontFamily, fontSizeInPixel, fontWeight, fontFaceStyle);
            result = getFont(attrMap);

            m_fontCache.put(hashCode, result);
        }

        return result;
    }

    /**
     * Registers the given Font with this cache.
     * <p/>
     * @param font the Font
     */
    public static void registerFont(Font font)
    {
        // Registered fonts are keyed by lowercased family, and a later registration with the same
        // family replaces the earlier one.
        OTHER_FONT_CACHE.put(font.getFamily().toLowerCase(), font);
    }

    /**
     * Clears all registered Fonts from this cache.
     */
    public static void clearRegisteredFonts()
    {
        // Fonts already derived into any instance's m_fontCache stay there after this clear.
        OTHER_FONT_CACHE.clear();
    }

    /**
     * Generates a hash code for the given set of font attributes.
     *
     * @param fontFamily    the font family name
     * @param fontSize      the font size
     * @param fontWeight    the font weight
     * @param fontFaceStyle the font face style
     *
     * @return a hash code for the given set of font attributes
     */
    private static Integer generateHashCode(String fontFamily, float fontSize, IFont.FontWeight fontWeight, IFont.FontFaceStyle fontFaceStyle)
    {
        int result = 17;
        // Lowercasing keeps the key case-insensitive, matching the lowercased lookups in the
        // static maps.
        result = 29 * result + fontFamily.toLowerCase().hashCode();
        // A zero size is folded to 0 so that 0.0f and -0.0f, which have different bit patterns,
        // hash alike.
        result = 29 * result + (fontSize != 0.0f ? Float.floatToIntBits(fontSize) : 0);
        result = 29 * result + fontWeight.hashCode();
        result = 29 * result + fontFaceStyle.hashCode();

        return result;
    }

    /**
     * Builds an attribute Map for the given set of font characteristics.
     *
     * @param fontFamily    the font family name
     * @param fontSize      the font size
     * @param fontWeight    the font weight
     * @param fontFaceStyle the font face style
     *
     * @return an attribute Map
     */
    private static Map<AttributedCharacterIterator.Attribute, Object> buildFontAttributeMap(String fontFamily, float fontSize, IFont.FontWeight fontWeight, IFont.FontFaceStyle fontFaceStyle)
    {
        Map<AttributedCharacterIterator.Attribute, Object> result = new HashMap<AttributedCharacterIterator.Attribute, Object>();

        result.put(TextAttribute.FAMILY, fontFamily);
        result.put(TextAttribute.SIZE, fontSize);
        // A weight missing from FONT_WEIGHT_MAPPER puts a null value into the map.
        result.put(TextAttribute.WEIGHT, FONT_WEIGHT_MAPPER.get(fontWeight));
        switch (fontFaceStyle) {
        case NORMAL:
            break;
        case ITALIC:
            result.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);  // render the italic font
            break;
        case OBLIQUE:
            result.put(TextAttribute.TRANSFORM, OBLIQUE_AFFINE_TRANSFORM);  // render the oblique font
            break;
        default:
            // Reached only if IFont.FontFaceStyle gains a constant not handled above.
            throw new MappingRuntimeException("ComEx_InvalidEnumValue", fontFaceStyle, fontFaceStyle.getClass().getName());
        }

        return result;
    }

    /**
     * Gets the Font associated with the given Map of TextAttribute -> Object pairs.
     * 
     * @param fontAttributes a map of attribute name to attribute value
     * @return the associated Font
     */
    private static Font getFont(Map<? extends AttributedCharacterIterator.Attribute, ?> fontAttributes)
    {
        Font font;

        final String fontFamily = (String) fontAttributes.get(TextAttribute.FAMILY);

        // MI_UNICODE_FONT_MAP keys are all lowercase, so the family must be lowercased before the
        // lookup.
        final String fontFileName = MI_UNICODE_FONT_MAP.get(fontFamily.toLowerCase());// must lowercase MI_UNICODE_FONT_MAP key
        if (fontFileName != null) {  // check if the font we're looking for in bundled as part of the MapInfo SDK
            font = Font.getFont(fontAttributes);
            // Font.getFont falls back to another family when the requested one is not installed,
            // so a family mismatch means the bundled file must be loaded instead.
            if (!font.getFamily(Locale.US).equalsIgnoreCase(fontFamily)) { // this ensures the requested font is located on the system
                font = MI_FONT_CACHE.get(fontFamily.toLowerCase());
                if (font == null) { // font not yet loaded from the classpath
                    try {
                        // The file is read from the classpath root; a missing resource yields a
                        // null stream and lands in the catch below.
                        final InputStream stream = FontCache.class.getResourceAsStream("/" + fontFileName);
                        try {
                            font = Font.createFont(Font.TRUETYPE_FONT, stream);
                        } finally {
                            IOUtils.closeQuietly(stream);
                        }
                        // The base font loaded from the file is cached once per family, and sizes
                        // and styles are derived from it on later calls.
                        MI_FONT_CACHE.put(fontFamily.toLowerCase(), font);  // add created font to MI font cache

                        // FAMILY is removed so deriveFont does not try to switch back to a family
                        // name that is not installed; this changes the caller's map.
                        fontAttributes.remove(TextAttribute.FAMILY);
                        font = font.deriveFont(fontAttributes);
                    } catch (Exception ex) {
                        // On failure the result is whatever substitute font the system returns for
                        // these attributes.
                        Logger.getInstance(FontCache.class).info("Unable to find font in classpath: " + fontFileName);
                        // oh, well, do our best... we tried
                        font = Font.getFont(fontAttributes);
                    }
                } else {
                    fontAttributes.remove(TextAttribute.FAMILY);
                    font = font.deriveFont(fontAttributes);
                }
            }
        } else {  // check if another font loaded into memory matches what we're looking for
            font = OTHER_FONT_CACHE.get(fontFamily.toLowerCase());
            if (font != null) {  // grab the reference
                // FAMILY stays in the attributes here; the registered font's family already
                // matches it when compared case-insensitively.
                font = font.deriveFont(fontAttributes);
            } else {
                // do our very, very best...
                font = Font.getFont(fontAttributes);
            }
        }

        return font;
    }

    /**
     * Maps the given font family name to another if necessary.
     *
     * @param family the font family name
     *
     * @return a potentially mapped font family name
     */
    private static String mapFontFamilyName(String family)
    {
        String lowerCase = family.toLowerCase();
        // Legacy symbol font names are redirected to the bundled Unicode equivalents, e.g. "Map
        // Symbols" becomes "map symbols unicode".
        if ("mapinfo 3.0 compatible".equals(lowerCase)) {
            return MI_SYMBOLS_UNICODE;
        } else if ("map symbols".equals(lowerCase)) {
            return MAP_SYMBOLS_UNICODE;
        } else if (lowerCase.startsWith("mapinfo") && !lowerCase.endsWith("unicode")) {
            // For example, "MapInfo Arrows" becomes "mapinfo arrows unicode", which matches a key
            // in MI_UNICODE_FONT_MAP.
            lowerCase = (lowerCase + " unicode");  // unicode these if necessary
        }

        // Names that are not mapped are still returned lowercased.
        return lowerCase;
    }

    /**
     * Static initializer for one-time configuration.
     */
    static {
        // initialize the FONT_WEIGHT_MAPPER with mappings from IFont.FontWeight -> Float
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_100, TextAttribute.WEIGHT_EXTRA_LIGHT);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_200, TextAttribute.WEIGHT_LIGHT);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_300, TextAttribute.WEIGHT_DEMILIGHT);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_400, TextAttribute.WEIGHT_REGULAR);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_500, TextAttribute.WEIGHT_MEDIUM);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_600, TextAttribute.WEIGHT_SEMIBOLD);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_700, TextAttribute.WEIGHT_BOLD);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_800, TextAttribute.WEIGHT_HEAVY);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.WEIGHT_900, TextAttribute.WEIGHT_ULTRABOLD);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.NORMAL, TextAttribute.WEIGHT_REGULAR);
        FONT_WEIGHT_MAPPER.put(IFont.FontWeight.BOLD, TextAttribute.WEIGHT_BOLD);

        OBLIQUE_AFFINE_TRANSFORM = new AffineTransform();
        // The shear makes an upright face lean by the same amount as POSTURE_OBLIQUE, for faces
        // that lack a real italic.
        OBLIQUE_AFFINE_TRANSFORM.shear(TextAttribute.POSTURE_OBLIQUE.floatValue(), 0);
        OBLIQUE_AFFINE_TRANSFORM.translate(1, 0);

        // The capacity is only a sizing hint; the map grows past it as more bundled fonts are
        // loaded.
        MI_FONT_CACHE = new ConcurrentHashMap<String, Font>(11);
        OTHER_FONT_CACHE = new ConcurrentHashMap<String, Font>();  // an unknown size

        // initialize the MI_UNICODE_FONT_MAP
        MI_UNICODE_FONT_MAP = new HashMap<String, String>(11);
        MI_UNICODE_FONT_MAP.put(MAP_SYMBOLS_UNICODE, "mapsymu.ttf");
        MI_UNICODE_FONT_MAP.put(MI_SYMBOLS_UNICODE, "mapsu___.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo arrows unicode", "mapiau__.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo cartographic unicode", "mapicuc_.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo miscellaneous unicode", "mapimu__.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo oil&gas unicode", "mapiogu_.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo real estate unicode", "mapireu_.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo shields unicode", "mapisu__.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo streetpro unicode", "mapispu_.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo transportation unicode", "mapitu__.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo weather unicode", "mapiwu__.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo er incident centers unicode", "TTMIERU.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo er hazmat unicode", "TTMIERHU.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo gas unicode", "TTMIGASU.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo points of interest unicode", "TTMIPOIU.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo water unicode", "TTMIWAU.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo dispersed groups unicode", "MAPINFO_DISPERSED_GROUPS_UNICODE.ttf");
        MI_UNICODE_FONT_MAP.put("mapinfo world poi unicode", "MAPINFO_WORLD_POI_UNICODE.ttf");
    }
}
