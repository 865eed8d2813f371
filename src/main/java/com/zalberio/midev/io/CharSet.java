package com.zalberio.midev.io;

import java.util.Locale;

/**
 * The character sets text may be stored in, with their MapInfo names (as .tab headers give them)
 * and their Java encodings.
 */
public enum CharSet
{
    UTF_8("UTF-8", "UTF-8"),
    /**
     * NEUTRAL and ISO_8859_1 share one Java encoding. NEUTRAL is also the answer for any unknown
     * name.
     */
    NEUTRAL("Neutral", "ISO-8859-1"),
    ISO_8859_1("ISO8859_1", "ISO-8859-1"),
    WINDOWS_LATIN_1("WindowsLatin1", "windows-1252"),
    WINDOWS_LATIN_2("WindowsLatin2", "windows-1250"),
    WINDOWS_CYRILLIC("WindowsCyrillic", "windows-1251"),
    WINDOWS_GREEK("WindowsGreek", "windows-1253"),
    WINDOWS_TURKISH("WindowsTurkish", "windows-1254"),
    WINDOWS_HEBREW("WindowsHebrew", "windows-1255"),
    WINDOWS_ARABIC("WindowsArabic", "windows-1256"),
    WINDOWS_BALTIC_RIM("WindowsBalticRim", "windows-1257");

    private final String m_mapInfoName;
    private final String m_javaNIOEncoding;

    CharSet(String mapInfoName, String javaNIOEncoding)
    {
        m_mapInfoName = mapInfoName;
        m_javaNIOEncoding = javaNIOEncoding;
    }

    public String getMapInfoName()
    {
        return m_mapInfoName;
    }

    /** The name of the Java charset, for {@link java.nio.charset.Charset#forName(String)}. */
    public String getJavaNIOEncoding()
    {
        return m_javaNIOEncoding;
    }

    /**
     * The character set of a MapInfo name (case ignored; "WindowsANSI" is Latin 1); NEUTRAL for
     * an unknown name.
     */
    public static CharSet fromMapInfoName(String name)
    {
        // Quotes are removed, then the name is trimmed and lower-cased in the root locale, so
        // "\"WindowsLatin1\"" matches. A null name becomes "", which matches nothing.
        final String key = name == null ? "" : name.replace("\"", "").trim().toLowerCase(Locale.ROOT);
        // Two aliases are not names in the table: "WindowsANSI" maps to Latin 1, and "utf8"
        // without a hyphen maps to UTF_8.
        if (key.equals("windowsansi") || key.equals("utf8"))
        {
            return key.equals("utf8") ? UTF_8 : WINDOWS_LATIN_1;
        }
        for (CharSet charSet : values())
        {
            if (charSet.m_mapInfoName.toLowerCase(Locale.ROOT).equals(key))
            {
                return charSet;
            }
        }
        // An unknown name never throws.
        return NEUTRAL;
    }
}
