package com.zalberio.midev.dp.mapcatalog;

import java.util.EnumSet;

/**
 * Geometry storage formats.
 *
 *
 */
public enum SpatialFormat
{
	/**
	 * The IDs are catalog values and have gaps, such as 4 and 9, so ordinal() cannot be used in
	 * their place.
	 */
	UNKNOWN(0),

	XY_MICODE(1),

	XY(4),

	INFORMIX_MM_SW(9),

	INFORMIX_MM_XY(10),

	INFORMIX_SW(11),

	DB2_SW(12),

	ORACLE_SPATIAL(13),

	SQLSERVER_SW(14),
	
	SQL_SERVER_2008(17),

	POSTGIS(19),
	
	SAP_HANA(24);

	/**
	 * These are the formats that store points as x/y columns instead of a geometry column.
	 */
	private static final EnumSet<SpatialFormat> XY_FORMATS = EnumSet.of(XY, XY_MICODE, INFORMIX_MM_XY);

	private final int m_formatID;

	SpatialFormat(int formatID) {
		m_formatID = formatID;
	}

	/**
	 * @return The spatial format ID, as recorded in the MapInfo proprietary catalog.
	 */
	public int getFormatID() {
		return m_formatID;
	}

	/**
	 * @return String representation of this {@code SpatialFormat}.
	 */
	public String toString() {
		// Returns the numeric ID, so XY_MICODE prints as "1". Error messages in Entry rely on this
		// text.
		return Integer.toString(m_formatID);
	}

	/**
	 * Factory method.
	 *
	 * @param formatID An integer to be represented as a {@code SpatialFormat} instance.
	 *
	 * @return The {@code SpatialFormat} instance that corresponds to the passed parameter, or null,
	 * if none is found.
	 */
	public static SpatialFormat valueOfFormatID(int formatID) {
		// A linear scan over the few constants. IDs that are not listed, such as 2, return null
		// instead of throwing, so callers must check for null.
		for(SpatialFormat format : SpatialFormat.values()) {
			if(format.getFormatID() == formatID ) {
				return format;
			}
		}
		return null;
	}
	
	/**
	 * Returns true, if this spatial format is one of those that is an XY format
	 * @param spatialFormat  the SpatialFormat
	 * @return boolean tells if the spatial format is one of XY type
	 */
	public static boolean isXY(SpatialFormat spatialFormat) {
		// EnumSet.contains returns false for null, so passing null reads as "not XY" and does not
		// throw.
		return XY_FORMATS.contains(spatialFormat);
	}

}
