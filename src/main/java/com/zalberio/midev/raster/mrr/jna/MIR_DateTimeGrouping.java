package com.zalberio.midev.raster.mrr.jna;

/**
 * Grouping codes for date-time categories. Most formatted outputs are zero-padded numbers, so they
 * sort correctly as text.
 */
public enum MIR_DateTimeGrouping {
    MIR_UNIQUE_VALUE(0), ///< Unique category value

    MIR_YEAR(1), ///< Formats date to year number (e.g. "2017")
    MIR_MONTH_OF_YEAR(2), ///< Formats date to month of year (number "1..12" and one digit has leading zero)
    MIR_DAY_OF_YEAR(3), ///< Formats date to day of year number (number / Julian day "1..366" and less than 100 has leading zeros to value 3 figures)
    MIR_DAY_OF_MONTH(4), ///< Formats date to day of month number (number "1..31" and one digit has leading zero)
    MIR_DAY_OF_WEEK(5), ///< Formats date to day of week number (number "1..7" )
    MIR_HOUR_OF_DAY(6), ///< Formats date to hour of day number (number "0..23" and one digit has leading zero)
    MIR_MINUTE_OF_HOUR(7), ///< Formats date to minute of hour number (number "0..59" and one digit has leading zero)
    /**
     * The range allows 60 so that a leap second can be represented.
     */
    MIR_SECOND_OF_MINUTE(8), ///< Formats date to second of minute number (number "0..60" and one digit has leading zero)
    MIR_MONTH_AND_YEAR(9); ///< Formats date to month and year string (e.g. "Jan. 2017")

    private final int value;

    MIR_DateTimeGrouping(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Codes outside 0..9 throw IllegalArgumentException.
     */
    public static MIR_DateTimeGrouping type(int value) {
        for (MIR_DateTimeGrouping type : MIR_DateTimeGrouping.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
