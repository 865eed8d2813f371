package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Units of measurement for paper (non-geographic) coordinates.
 * <p>
 * These units are specifically designed for use in non-geographic coordinate systems.
 *
 */
@PublicAPI
public enum PaperUnit implements Serializable {

    /**
     * Inch Unit
     */
    INCH(72, "in"),
    /**
     * Point Unit (PostScript point). Footnotes: Points are equal to 1/72 of an inch.
     * Stated otherwise: An inch contains exactly 72 PostScript points.
     */
    POINT(1, "pt"),
    /**
     * Pica unit. Footnotes: One Pica equals exactly 12 PostScript points.
     */
    PICA(12, "pica"),
    /**
     * Twip unit. Footnotes: One Twip equals exactly 1/20 PostScript point.
     */
    TWIP(1 / 20.0, "twip"),
    /**
     * Millimeter Unit.
     */
    MILLIMETER(2.834645669291339, "mm"),
    /**
     * Centimeter Unit.
     */
    CENTIMETER(28.346456692913385, "cm"),
    /**
     * Unit representing a pixel on the screen.
     */
    PIXEL(0.75, "pixel"),
    /**
     * Meter Unit.
     */
    METER(2834.6456692913384, "m");

    /**
     * Number of points (in the PostScript sense) per unit.
     */
    private final double m_pointsPerUnit;
    private final String m_mapInfoCode;
    /**
     * Not used by convert; callers must pass a dotsPerInch explicitly even when they want this
     * value.
     */
    public static final int DEFAULT_DPI = 96;

    /**
     * Every unit is defined by its size in points, so any two non-pixel units convert through the
     * ratio of these numbers.
     */
    PaperUnit(double pointsPerUnit, String mapInfoCode) {
        this.m_pointsPerUnit = pointsPerUnit;
        this.m_mapInfoCode = mapInfoCode;
    }

    public double getPointsPerUnit() {
        return m_pointsPerUnit;
    }

    /**
     * Convert a certain quantity of one unit to a quantity in another unit.
     *
     * @param length    A quantity in units of measure {@code fromUnit}.
     * @param fromUnit  PaperUnit of measure to begin conversion from.
     * @param toUnit    PaperUnit of measure to convert into.
     * @param dotsPerInch Pixels per inch.
     * @return Equivalent quantity of {@code length} in units of {@code toUnit}.
     * It is not necessary to provide a value for {@code dotsPerInch} unless a conversion is being done to
     * or from the PIXEL unit. The {@code dotsPerInch} parameter may be null when doing other conversions.
     * In the case where both {@code fromUnit} and {@code toUnit} are the same, no conversion takes place,
     * thereby ignoring {@code dotsPerInch}. The method will still function correctly if passed a non-null
     * {@code dotsPerInch} value.
     */
    public static double convert(double length, PaperUnit fromUnit, PaperUnit toUnit, Integer dotsPerInch) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        // Returning early means dotsPerInch is never checked when no conversion happens, even for
        // PIXEL to PIXEL.
        if (fromUnit == toUnit) {
            return length;
        }
        // If converting to or from pixels, use the dotsPerInch number.
        if (PIXEL == fromUnit) {
            ArgumentValidator.assertNotNullReference("dotsPerInch", dotsPerInch);
            // For example, 192 pixels at 96 dpi give 2 inches, and then 144 points.
            length /= dotsPerInch;
            // Passing null is fine because the recursive call has an INCH source and a non-pixel
            // target, so it never needs dotsPerInch.
            length = convert(length, INCH, toUnit, null);
        } else if (PIXEL == toUnit) {
            ArgumentValidator.assertNotNullReference("dotsPerInch", dotsPerInch);
            length = convert(length, fromUnit, INCH, null);
            // For example, 1 inch at 96 dpi gives 96 pixels; 72 points also give 96 pixels.
            length *= dotsPerInch;
        } else {    // Converting from/to a standard point-based unit.
            // For example, 1 inch to points is 72 / 1 = 72, and 1 pica to inches is 12 / 72.
            length *= calculateConversionFactor(fromUnit, toUnit, null);
        }
        return length;
    }

    /**
     * Calculates the factor by which a measurement in {@code fromUnit} can be multiplied to get the
     * equivalent measurement in {@code toUnit}. Conversions involving the PIXEL unit require
     * {@code dotsPerInch}.
     * @param fromUnit the original PaperUnit of measure.
     * @param toUnit the PaperUnit of measure to convert into.
     * @param dotsPerInch amount of dots/pixels per inch of a measurement. Only applies to
     * conversions where PIXEL is involved. Otherwise null is appropriate.
     * @return a double representing the conversion factor.
     */
    public static double calculateConversionFactor(PaperUnit fromUnit, PaperUnit toUnit, Integer dotsPerInch) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        if (fromUnit == toUnit) {
            return 1;
        }
        if (PIXEL == fromUnit || PIXEL == toUnit) {
            // With pixels involved the factor depends on dpi, so it is obtained by converting a
            // length of 1.
            return convert(1, fromUnit, toUnit, dotsPerInch);
        } else {
            // For example, from CENTIMETER to MILLIMETER this gives about 28.35 / 2.835 = 10.
            return fromUnit.m_pointsPerUnit / toUnit.m_pointsPerUnit;
        }
    }

    /**
     * INTENDED FOR INTERNAL USE ONLY
     * Converts a String enumeration representation used by MapInfo.IO
     * to the appropriate PaperUnit.
     *
     * @param code a MapInfo String code.
     * @return The PaperUnit that maps to {@code code}.
     */
    @PrivateAPI
    public static PaperUnit getFromMapInfoCode(String code) {
        ArgumentValidator.assertNotNullReference("code", code);
        // Input is normalized by trimming, folding whitespace runs and lower-casing, so " PT "
        // matches "pt"; "pica" matches, "picas" does not.
        String trimmedCode = trim(code);

        for (PaperUnit paperUnit : values()) {
            if (trimmedCode.equals(paperUnit.m_mapInfoCode)) {
                return paperUnit;
            }
        }
        // Returns null rather than throwing when no code matches, including for an empty string.
        return null;
    }

    private static String trim(String inputString) {
        // Lower-casing uses the default locale, so in some locales letters such as 'I' may not
        // fold as the stored codes expect.
        return inputString.trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
