/*
 * Checks parsing of authority:code pairs and conversion between java.awt.Color and colour text.
 * The colour text covers names, short and long hex, rgb() with clamping and percentages, plain
 * integers, CSS output forms, and an alpha whose decimal point does not depend on the locale.
 */
package com.zalberio.midev.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.style.InvalidStyleException;

import java.awt.Color;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class CodeAndColorTest
{
    @Test
    void parsesCodesAndCssColours()
    {
        Code code = Code.parse("EPSG:4326");
        // The authority is lower-cased on parsing, so equality and toString both use the
        // lower-case form.
        assertEquals(new Code("epsg", "4326"), code);
        assertEquals("epsg:4326", code.toString());

        assertEquals(new Color(0, 128, 128), ColorUtilities.createColor("Teal"));
        // Each digit of the short hex form is doubled: f80 reads as ff8800, that is 255, 136, 0.
        assertEquals(new Color(255, 136, 0), ColorUtilities.createColor("#f80"));
        // In the eight-digit form alpha comes first: 80 is 128, then ff0000 is red.
        assertEquals(new Color(255, 0, 0, 128), ColorUtilities.createColor("#80ff0000"));
        assertEquals(new Color(0, 128, 255), ColorUtilities.createColor("rgb(0, 128, 255)"));
        assertEquals(Color.red, ColorUtilities.createColor("16711680"));
        assertEquals("#80ff0000", ColorUtilities.createCssColor(new Color(255, 0, 0, 128), ColorUtilities.CSSColorType.HEXADECIMAL, true));
        assertEquals("rgb(1,2,3)", ColorUtilities.createCssColor(new Color(1, 2, 3), ColorUtilities.CSSColorType.RGB, false));

        assertThrows(InvalidStyleException.class, () -> ColorUtilities.createColor("#12"));
        assertThrows(InvalidStyleException.class, () -> ColorUtilities.createColor("notacolour"));
    }

    @Test
    void codeAndColourRules()
    {
        // only the first colon splits; a missing part or colon is refused
        assertEquals("b:c", Code.parse("a:b:c").getCode());
        assertThrows(IllegalArgumentException.class, () -> Code.parse("epsg4326"));
        assertThrows(IllegalArgumentException.class, () -> Code.parse("epsg:"));
        // rgb() channels are clamped, and percentages scale to 0..255
        assertEquals(new Color(255, 0, 0), ColorUtilities.createColor("rgb(300,-5,0)"));
        // 50% of 255 is 127.5, which rounds to 128.
        assertEquals(new Color(255, 128, 0), ColorUtilities.createColor("rgb(100%,50%,0%)"));
        // a named colour is written by name unless a translucent alpha must be kept
        assertEquals("red", ColorUtilities.createCssColor(new Color(255, 0, 0, 10), ColorUtilities.CSSColorType.RGB, false));
    }

    @Test
    void cssAlphaKeepsADecimalPointInAnyLocale()
    {
        Locale saved = Locale.getDefault();
        // German formatting uses a comma as decimal separator. The saved locale is restored in
        // finally so that later tests see the usual default.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Alpha 128 / 255 is about 0.502, printed with two decimals.
            assertEquals("rgba(255,0,0,0.50)", ColorUtilities.toCss(new Color(255, 0, 0, 128)));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
