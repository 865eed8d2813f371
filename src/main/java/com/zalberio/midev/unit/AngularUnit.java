package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Enumeration representing a unit for angular measurement. A great circle on a sphere is scribed through exactly
 * 360&deg; or 2<img src="doc-files/p_PI.png"> radians. The enumeration values represent different
 * divisions of an angular measurement of exactly 360&deg;
 * (2<img src="doc-files/p_PI.png"> radians);
 * thus, each unit (except radian) represents a receptacle for some angular measurement.
 *
 * @see #DEGREE
 * @see #MINUTE
 * @see #SECOND
 * @see #RADIAN
 * @see #GRADIAN
 */
@PublicAPI
public enum AngularUnit {
    /**
     * Represents degrees unit of angular measurement. One degree is equal to
     * 1&deg;, 60 {@link #MINUTE}, or 0.0174532925199433 {@link #RADIAN RADIANS}.
     */
    DEGREE(1.0, "deg", "deg", "degree", "9102"),
    /**
     * Represents minute unit of angular measurement. One minute is equal to
     * 1', 60 {@link #SECOND}, or 2.90888208665721e-4 {@link #RADIAN RADIANS}.
     */
    MINUTE(1.0 / 60.0, null, "min", "arc-minute", "9103"),
    /**
     * Represents second unit of angular measurement. One second is equal to
     * 1'', or 4.84813681109536e-6 {@link #RADIAN RADIANS}.
     */
    SECOND(1.0 / 3600.0, null, "sec", "arc-second", "9104"),
    /**
     * Represents a radian unit of angular measurement. One radian is
     * <img src="doc-files/rad_1.png">, 57.2957795130823&deg;,
     * 3437.74677078493&apos;, or 206264.806247096'' {@link #SECOND SECONDS}.
     */
    RADIAN(180.0 / Math.PI, "rad", "rad", "radian", "9101"),
    /**
     * Represents a gradian unit of angular measurement. One gradian is
     * 0.9&deg;.
     */
    GRADIAN(0.9, null, null, "gradian", "9105");

    /**
     * The mapInfo code for this unit.
     */
    private final String m_mapInfoCode;

    /**
     * The mapBasic Abbreviation for this unit.
     */
    private final String m_mapBasicAbbreviation;

    /**
     * The formal display name for this unit.
     */
    private final String m_displayName;

    /**
     * The 4-digit epsgCode code for this unit.
     */
    private final String m_epsgCode;

    /**
     * The ratio used to convert from angular units to the canonical form.
     */
    private final double m_degreesPerUnit;

    /**
     * Construct a new AngularUnit.
     *
     * @param degreesPerUnit       The ratio used to convert from angular measurement to degrees.
     * @param mapInfoCode          The mapInfo code for this linear unit
     * @param mapBasicAbbreviation The mapBasicAbbreviation
     * @param displayName          The formal name of the unit
     * @param espgCode             The 4-digit espgCode code for this unit
     */
    AngularUnit(final double degreesPerUnit, final String mapInfoCode, final String mapBasicAbbreviation, final String displayName, final String espgCode) {
        // This factor is the only input to convert(). The other fields are used only for lookups
        // and external codes.
        m_degreesPerUnit = degreesPerUnit;
        m_mapInfoCode = mapInfoCode;
        m_mapBasicAbbreviation = mapBasicAbbreviation;
        m_displayName = displayName;
        m_epsgCode = espgCode;
    }

    /**
     * Get the number of degrees per angular unit.
     * <p>
     * This method is used to calculate angular unit conversions which use {@link #DEGREE} as a normalized base.
     * </p>
     *
     * @return The number of degrees per angular unit
     */
    public double getDegreesPerUnit() {
        return m_degreesPerUnit;
    }

    /**
     * Get the MapInfo code for this unit.
     * This is for internal use only.
     *
     * @return The MapInfo code
     *
     * @exclude
     */
    @PrivateAPI
    public String getMapInfoCode() {
        return m_mapInfoCode;
    }

    /**
     * Get the MapBasic Abbreviation for this unit.
     * This is for internal use only.
     *
     * @return The MapBasic Abbreviation
     *
     * @exclude
     */
    @PrivateAPI
    public String getMapBasicAbbreviation() {
        return m_mapBasicAbbreviation;
    }

    /**
     * Get the Display Name for this unit.
     * This is for internal use only.
     *
     * @return The display name
     *
     * @exclude
     */
    @PrivateAPI
    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Gets the 4-digit epsgCode code for this unit.
     * This is for internal use only.
     *
     * @return The 4-digit epsgCode code
     *
     * @exclude
     */
    @PrivateAPI
    public String getEPSGCode() {
        return m_epsgCode;
    }

    /**
     * Convert an angular figure between angular units.
     *
     * @param angle    the angular figure to convert
     * @param fromUnit the unit of measurement for <code>angle</code>
     * @param toUnit   the desired unit of measurement for the result
     * @return the angular measurement in terms of <code>toUnit</code>.
     */
    public static double convert(
            final double angle,
            final AngularUnit fromUnit,
            final AngularUnit toUnit) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        double result = angle;
        if (fromUnit != toUnit) {
            // Both units are reduced to degrees. For example, 30 MINUTE to DEGREE gives 30 *
            // ((1/60) / 1) = 0.5. Equal units skip the multiply, so the value is returned exactly.
            result = angle * (fromUnit.m_degreesPerUnit / toUnit.m_degreesPerUnit);
        }
        return result;
    }

    /**
     * Get an AngularUnit object from a MapBasic Abbreviation.
     * This is for internal use only.
     *
     * @param abbreviation An angular unit MapBasic Abbreviation
     * @return An enumeration representing the unit of angular measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static AngularUnit getFromMapBasicAbbreviation(final String abbreviation) {
        ArgumentValidator.assertNotNullReference("abbreviation", abbreviation);

        // Only surrounding whitespace is removed here. Case is kept, so "Deg" does not match
        // "deg".
        final String trimmedAbbreviation = abbreviation.trim();

        for (final AngularUnit angularUnit : values()) {
            // Units whose abbreviation is null (MINUTE, SECOND, GRADIAN) can never match, because
            // equals(null) is false.
            if (trimmedAbbreviation.equals(angularUnit.m_mapBasicAbbreviation)) {
                return angularUnit;
            }
        }

        return null;
    }

    /**
     * Get an AngularUnit object from a display name.
     * This is for internal use only.
     *
     * @param code An angular unit display name
     * @return An enumeration representing the unit of angular measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static AngularUnit getFromDisplayName(final String code) {
        ArgumentValidator.assertNotNullReference("code", code);

        // Unlike the abbreviation lookup, the input is lower-cased and inner whitespace is
        // collapsed. For example, "  DEGREE " matches "degree".
        String trimmedCode = trim(code);

        for (final AngularUnit angularUnit : values()) {
            if (trimmedCode.equals(angularUnit.m_displayName)) {
                return angularUnit;
            }
        }

        return null;
    }

    /**
     * Trims (whitespace), replaces sequences of whitespaces with a single space and converts to lower case.
     *
     * @param inputString the input string
     * @return the trimmed string
     */
    private static String trim(final String inputString) {
        // For example, " Arc\t SECOND " becomes "arc second". That still does not match
        // "arc-second", because the hyphen is kept.
        return inputString.trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
