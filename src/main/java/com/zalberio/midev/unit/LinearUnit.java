package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * LinearUnits represent absolute literal units of measurement. This measurement
 * can represent the difference in coordinate values, the absolute value of point coordinates,
 * or the difference in point coordinate values. The differentiation of these cases is determined
 * only by coordinate system context.
 * <p>
 * These units are absolute literal meausures of distance and must be differentiated from the angular units. The linear
 * unit defines the unit
 * of of absolute angular measure displacement; thus it is important to distinguish the following degrees/decimal
 * degrees is an angular unit,
 * meters is a linear unit.
 */
@PublicAPI
public enum LinearUnit {
    /**
     * Represents the linear distance of 1 inch. In meters, this value is exactly
     * 0.0254.
     */
    INCH(0.0254, "in", "in", "inch", null, 2),
    /**
     * @see #INCH
     */
    IN(0.0254, "in", "in", "inch", null, 2),
    /**
     * Represents the linear distance of 1 foot. In meters, this value is exactly
     * 0.3048.
     */
    FOOT(0.3048, "ft", "ft", "foot", "9002", 3),
    /**
     * @see #FOOT
     */
    FT(0.3048, "ft", "ft", "foot", "9002", 3),
    /**
     * Represents the linear distance of 1 yard. In meters, this value is exactly
     * 0.9144.
     */
    YARD(0.9144, "yd", "yd", "yard", null, 4),
    /**
     * @see #YARD
     */
    YD(0.9144, "yd", "yd", "yard", null, 4),
    /**
     * Represents the linear distance of 1 mile. In meters, this value is exactly
     * 1609.344.
     */
    MILE(1609.344, "mi", "mi", "mile", "9093", 0),
    /**
     * @see #MILE
     */
    MI(1609.344, "mi", "mi", "mile", "9093", 0),
    /**
     * Represents the linear distance of 1 millimeter. In meters, this value is
     * exactly 0.001.
     */
    MILLIMETER(0.001, "mm", "mm", "millimeter", null, 5),
    /**
     * @see #MILLIMETER
     */
    MM(0.001, "mm", "mm", "millimeter", null, 5),
    /**
     * Represents the linear distance of 1 centimeter. In meters, this value is
     * exactly 0.01.
     */
    CENTIMETER(0.01, "cm", "cm", "centimeter", null, 6),
    /**
     * @see #CENTIMETER
     */
    CM(0.01, "cm", "cm", "centimeter", null, 6),
    /**
     * Represents the linear distance of 1 meter. In meters, this value is
     * exactly 1.0.
     */
    METER(1.0, "m", "m", "meter", "9001", 7),
    /**
     * @see #METER
     */
    M(1.0, "m", "m", "meter", "9001", 7),
    /**
     * Represents the linear distance of 1 kilometer. In meters, this value is
     * 1000.0.
     */
    KILOMETER(1000.0, "km", "km", "kilometer", "9036", 1),
    /**
     * @see #KILOMETER
     */
    KM(1000.0, "km", "km", "kilometer", "9036", 1),

    /**
     * Represents the linear distance of 1 Survey Foot. In meters, this value is roughly
     * 0.3048006096012192.
     */
    SURVEY_FOOT(0.3048006096012192, "sft", "survey ft", "survey foot", "9003", 8),

    /**
     * Represents the linear distance of 1 Nautical Mile. In meters, this value is
     * 1852.0.
     */
    NAUTICAL_MILE(1852, "nmi", "nmi", "nautical mile", "9030", 9),
    /**
     * Represents the linear distance of 1 Link. In meters, this value is
     * 0.201168.
     */
    LINK(0.201168, "li", "li", "link", "9034", 30),
    /**
     * Represents the linear distance of 1 Chain. In meters, this value is
     * 20.1168
     */
    CHAIN(20.1168, "ch", "ch", "chain", "9033", 31),
    /**
     * Represents the linear distance of 1 Rod. In meters, this value is
     * 5.0292
     */
    ROD(5.0292, "rd", "rd", "rod", null, 32),
    /**
     * Represents a twip distance. In Meter, this value is
     * .0000176389
     */
    TWIP(1.763888888888889e-05, "twip", "twip", "twip", null, 10),
    /**
     * Represents a a point distance. In meters, this value is
     * .00035277777777777776
     */
    POINT(0.00035277777777777776, "pt", "pt", "point", null, 11),
    /**
     * Represents a pica distance. In meters, this value is
     * .004233333333
     */
    PICA(0.004233333333333333, "pica", "pica", "pica", null, 12);

    /**
     * The ratio used to convert from linear units to meters (the canonical linear unit).
     */
    private final double m_metersPerUnit;

    /**
     * The mapInfo coordinate coade for this linear unit
     */
    private final String m_mapInfoCode;

    /**
     * The MapBasic abbreviation for this linear unit
     */
    private final String m_mapBasicAbbreviation;

    /**
     * The formal name of the linear unit
     */
    private final String m_displayName;

    /**
     * The 4-digit espg code for this unit
     */
    private final String m_epsgCode;

    /**
     * The integer index of the unit used by MapInfo Pro.
     */
    private final int m_miProIndex;

    /**
     * Construct a new LinearUnit.
     *
     * @param metersPerUnit        The ratio used to convert from linear units to meters
     * @param mapInfoCode          The mapInfo code for this linear unit
     * @param mapBasicAbbreviation The MapBasic abbreviation for this linear unit
     * @param espgCode             The espg code for this linear unit
     * @param displayName          The formal name of the linear unit
     * @param miProIndex           The integer index of the unit used by MapInfo Pro.
     */
    LinearUnit(final double metersPerUnit, final String mapInfoCode, final String mapBasicAbbreviation, final String displayName, final String espgCode, final int miProIndex) {
        // Aliases such as IN/INCH carry identical values. Lookups that scan values() return the
        // first match in declaration order, so the long name always wins.
        m_metersPerUnit = metersPerUnit;
        m_mapInfoCode = mapInfoCode;
        m_mapBasicAbbreviation = mapBasicAbbreviation;
        m_displayName = displayName;
        m_epsgCode = espgCode;
        m_miProIndex = miProIndex;
    }

    /**
     * Gets the number of meters per linear unit. This method is used to calculate unit conversions which use
     * {@link LinearUnit#METER} as a normalized base.
     *
     * @return The number of meters per linear unit
     */
    public double getMetersPerUnit() {
        return m_metersPerUnit;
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
     * Gets the MapBasic abbreviation code for this unit.
     * This is for internal use only.
     *
     * @return The MapBasic abbreviation code
     *
     * @exclude
     */
    @PrivateAPI
    public String getMapBasicAbbreviation() {
        return m_mapBasicAbbreviation;
    }

    /**
     * Gets the epsg code for this unit.
     * This is for internal use only.
     *
     * @return The epsg code
     *
     * @exclude
     */
    @PrivateAPI
    public String getEPSGCode() {
        return m_epsgCode;
    }

    /**
     * Gets the MapInfoProIndex of this linear unit.
     * This is for internal use only.
     *
     * @return The miProIndex of this linear unit.
     *
     * @exclude
     */
    @PrivateAPI
    public int getMapInfoProIndex() {
        return m_miProIndex;
    }

    /**
     * Converts length from this unit to another.
     *
     * @param length   the length in distance
     * @param fromUnit distance unit for <code>length</code>
     * @param toUnit   the desired distance unit for the result
     * @return the distance measure in terms of <code>toUnit</code>.
     */
    public static double convert(final double length, final LinearUnit fromUnit, final LinearUnit toUnit) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        double result = length;
        if (fromUnit != toUnit) {
            // Both units are reduced to meters. For example, 3 FOOT to INCH gives 3 * 0.3048 /
            // 0.0254 = 36. Equal units return the input untouched.
            result = length * (fromUnit.m_metersPerUnit / toUnit.m_metersPerUnit);
        }
        return result;
    }

    /**
     * Get an LinearUnit object from a MapInfo Code.
     * This is for internal use only.
     *
     * @param code A linear unit MapInfo code MapInfo Units Code
     * @return An enumeration representing the unit of distance measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static LinearUnit getFromMapInfoCode(final String code) {
        ArgumentValidator.assertNotNullReference("code", code);
        // The input is lower-cased and inner whitespace is collapsed. For example, " KM " matches
        // "km", and the long name KILOMETER is returned before its alias KM.
        final String trimmedCode = trim(code);
        for (final LinearUnit linearUnit : values()) {
            if (trimmedCode.equals(linearUnit.m_mapInfoCode)) {
                return linearUnit;
            }
        }
        return null;
    }

    /**
     * Get an LinearUnit object from a MapBasic abbreviation.
     * This is for internal use only.
     *
     * @param abbreviation A linear unit MapBasic abbreviation
     * @return An enumeration representing the unit of distance measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static LinearUnit getFromMapBasicAbbreviation(final String abbreviation) {
        ArgumentValidator.assertNotNullReference("abbreviation", abbreviation);
        // Normalising lets " Survey   FT" match "survey ft" on SURVEY_FOOT.
        final String trimmedAbbreviation = trim(abbreviation);
        for (final LinearUnit linearUnit : values()) {
            if (trimmedAbbreviation.equals(linearUnit.m_mapBasicAbbreviation)) {
                return linearUnit;
            }
        }
        return null;
    }

    /**
     * Get an LinearUnit object from a MapInfoPro unit index.
     * This is for internal use only.
     *
     * @return An enumeration representing the unit of distance measurement that was specified or <code>null</code> if it
     * cannot be determined
     *
     * @exclude
     */
    @PrivateAPI
    public static LinearUnit getFromMapInfoProIndex(final int index) {
        // Alias pairs share an index. For example, index 7 yields METER, never M.
        for (final LinearUnit linearUnit : values()) {
            if (linearUnit.m_miProIndex == index) {
                return linearUnit;
            }
        }
        // Indexes that are not listed return null rather than throwing.
        return null;
    }

    /**
     * Returns the linear unit whose name matches the given name, ignoring case.
     *
     * @param name the name of the linear unit, regardless of case.
     * @return the LinearUnit matching the name.
     * @throws IllegalArgumentException if no linear unit has the given name
     */
    public static LinearUnit valueOfIgnoreCase(final String name) {
        ArgumentValidator.assertNotNullReference("name", name);
        for (final LinearUnit linearUnit : values()) {
            // The whole constant name is compared, without trimming. For example, "km" gives KM
            // and "kilometer" gives KILOMETER.
            if (linearUnit.name().equalsIgnoreCase(name)) {
                return linearUnit;
            }
        }
        // Unlike the code lookups, a miss here throws instead of returning null.
        throw new IllegalArgumentException("Invalid linear unit: " + name);
    }

    /**
     * Trims (whitespace), replaces sequences of whitespaces with a single space and converts to lower case.
     *
     * @param inputString the input string
     * @return the trimmed string
     */
    private static String trim(final String inputString) {
        // For example, "  Survey\tFT " becomes "survey ft".
        return inputString.trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
