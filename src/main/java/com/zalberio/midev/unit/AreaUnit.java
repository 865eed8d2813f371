package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Enumeration representing a unit of area measurement.
 */
@PublicAPI
public enum AreaUnit {
    /**
     * Square inch area measurement. One square inch is equal to
     * 6.4516e-4 square meters.
     */
    SQUARE_INCH(Math.pow(LinearUnit.INCH.getMetersPerUnit(), 2), "sq in", "square inch"),
    /**
     * Square foot area measurement. One square foot is equal to
     * 0.09290304 square meters.
     */
    SQUARE_FOOT(Math.pow(LinearUnit.FOOT.getMetersPerUnit(), 2), "sq ft", "square foot"),
    /**
     * Square yard area measurement. One square yard is equal to
     * 0.83612736 square meters.
     */
    SQUARE_YARD(Math.pow(LinearUnit.YARD.getMetersPerUnit(), 2), "sq yd", "square yard"),
    /**
     * Square mile area measurement. One square mile is equal to
     * 2589988.110336 square meters.
     */
    SQUARE_MILE(Math.pow(LinearUnit.MILE.getMetersPerUnit(), 2), "sq mi", "square mile"),
    /**
     * Square millimeter area measurement. One square millimeter is equal to
     * 1e-6 square meters.
     */
    SQUARE_MILLIMETER(Math.pow(LinearUnit.MILLIMETER.getMetersPerUnit(), 2), "sq mm", "square millimeter"),
    /**
     * Square centimeter area measurement. One square centimeter is equal to
     * 0.0001 square meters.
     */
    SQUARE_CENTIMETER(Math.pow(LinearUnit.CENTIMETER.getMetersPerUnit(), 2), "sq cm", "square centimeter"),
    /**
     * Square meter area measurement.
     */
    SQUARE_METER(Math.pow(LinearUnit.METER.getMetersPerUnit(), 2), "sq m", "square meter"),
    /**
     * Square kilometer area measurement. One square kilometer is equal to
     * 1e6 square meters.
     */
    SQUARE_KILOMETER(Math.pow(LinearUnit.KILOMETER.getMetersPerUnit(), 2), "sq km", "square kilometer"),
    /**
     * Square survey foot area measurement. One square survey foot is equal to
     * 0.092903412 square meters.
     */
    SQUARE_SURVEY_FOOT(Math.pow(LinearUnit.SURVEY_FOOT.getMetersPerUnit(), 2), "sq sft", "square survey foot"),
    /**
     * Square nautical mile area measurement. One square nautical mile is equal to
     * 3429904 square meters.
     */
    SQUARE_NAUTICAL_MILE(Math.pow(LinearUnit.NAUTICAL_MILE.getMetersPerUnit(), 2), "sq nmi", "square nautical mile"),
    /**
     * Square link area measurement. One square links is equal to
     * 4.04684e-2 square meters.
     */
    SQUARE_LINK(Math.pow(LinearUnit.LINK.getMetersPerUnit(), 2), "sq li", "square link"),
    /**
     * Square chain area measurement. One square chains is equal to
     * 404.684 square meters.
     */
    SQUARE_CHAIN(Math.pow(LinearUnit.CHAIN.getMetersPerUnit(), 2), "sq ch", "square chain"),
    /**
     * Square rod area measurement. One square rod is equal to 25.29285264
     * square meters.
     */
    SQUARE_ROD(Math.pow(LinearUnit.ROD.getMetersPerUnit(), 2), "sq rd", "square rod"),
    /**
     * Acre area measurement. One acre is equal to 4046.8564224 square
     * meters.
     */
    ACRE(4046.8564224, "acre", "acre"),
    /**
     * Are area measurement. One are is equal to 100.0 square meters.
     */
    ARE(100.0, "a", "are"),
    /**
     * Hectare area measurement. One hectare is equal to 10000.0 square
     * meters.
     */
    HECTARE(10000.0, "ha", "hectare"),
    /**
     * Perch area measurement. One perch is equal to 25.29285264 square
     * meters.
     */
    PERCH(25.29285264, "perch", "perch"),
    /**
     * Rood area measurement. One rood is equal to 1011.7141056 square
     * meters.
     */
    ROOD(1011.7141056, "rood", "rood");

    /**
     * The mapInfo code for this unit.
     */
    private final String m_mapInfoCode;

    /**
     * The display name for this unit.
     */
    private final String m_displayName;


    /**
     * The factor used to convert a unit number into a square number of meters.
     */
    private final double m_squareMetersPerUnit;

    /**
     * Construct a new AreaUnit.
     *
     * @param squareMetersPerUnit The factor used to convert a unit number into a square number of meters
     * @param mapInfoCode         The mapInfo code for this area unit
     * @param displayName         The formal name for the unit.
     */
    AreaUnit(final double squareMetersPerUnit,
             final String mapInfoCode,
             final String displayName) {
        // The squared units read LinearUnit factors during enum initialisation. For example,
        // SQUARE_FOOT = 0.3048^2 = 0.09290304.
        m_squareMetersPerUnit = squareMetersPerUnit;
        m_mapInfoCode = mapInfoCode;
        m_displayName = displayName;
    }

    /**
     * Gets the factor used to convert this unit to square meter.
     * Multiplying an area measurement expressed in terms of this unit by
     * the number of square meters per this unit results in an equivalent area measurement
     * expressed in terms of square meters.
     *
     * @return squared meters value such that (x * this.getSquareMetersPerUnit())
     * square meters equals x of this unit.
     */
    public double getSquareMetersPerUnit() {
        return m_squareMetersPerUnit;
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
     * Converts area from this unit to another.
     *
     * @param area     the value in this unit
     * @param fromUnit area unit for <code>area</code>
     * @param toUnit   the desired area unit for the converted area
     * @return the converted area using the given unit
     */
    public static double convert(final double area, final AreaUnit fromUnit, final AreaUnit toUnit) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        double result = area;
        if (fromUnit != toUnit) {
            // For example, 1 SQUARE_KILOMETER to HECTARE gives 1 * 1e6 / 10000 = 100.
            result = area * (fromUnit.m_squareMetersPerUnit / toUnit.m_squareMetersPerUnit);
        }
        return result;
    }

    /**
     * Get an AreaUnit object from a MapInfo code.
     * This is for internal use only.
     *
     * @param code An area unit MapInfo code
     * @return An enumeration representing the unit of area measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static AreaUnit getFromMapInfoCode(final String code) {
        ArgumentValidator.assertNotNullReference("code", code);
        // The input is lower-cased and inner whitespace is collapsed. For example, " SQ  KM"
        // matches "sq km".
        final String trimmedCode = trim(code);
        for (final AreaUnit areaUnit : values()) {
            if (trimmedCode.equals(areaUnit.m_mapInfoCode)) {
                return areaUnit;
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
        return inputString.trim().replaceAll("\\s+", " ").toLowerCase();
    }

    /**
     * Get an area unit measure in terms of a linear unit measure.
     *
     * @param linearUnit The linear unit to convert
     * @return an AreaUnit matching the linear unit (the area unit of KILOMETER is AreaUnit.SQUARE_KILOMETER)
     * null if there is no match found
     *
     * @exclude
     */
    @PrivateAPI
    public static AreaUnit fromLinearUnit(final LinearUnit linearUnit) {
        try {
            final String name = linearUnit.name();
            // This relies on the constant names. KILOMETER maps to SQUARE_KILOMETER. Aliases such
            // as KM, and units such as TWIP, have no SQUARE_ constant, so valueOf throws and null
            // is returned.
            return AreaUnit.valueOf("SQUARE_" + name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
