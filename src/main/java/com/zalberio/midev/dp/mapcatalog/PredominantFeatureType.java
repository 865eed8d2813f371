package com.zalberio.midev.dp.mapcatalog;

/**
 * The predominant feature set of a table, as recorded in the MapInfo Proprietary Catalog table.
 *
 */
public enum PredominantFeatureType
{
	/** A uniform set of points. */
	POINTS(0),
	
	/** A monotype of line segments. */
	LINES(1),
	
	/** A monotype of areas. */
	AREAS(2),
	
	/** A combination of two or all three feature types. */
	MIXED(3);

	/**
	 * This is the integer stored in the catalog's FEATURE_TYPE field. For example, MIXED is stored
	 * as 3.
	 */
	private final int m_featureTypeID;

	PredominantFeatureType(int featureTypeID) {
		m_featureTypeID = featureTypeID;
	}

	/**
	 * @return The feature type ID associated with this {@code PredominantFeatureType}, as would
	 * be conventionally recorded in the FEATURE_TYPE field.
	 */
	public int getFeatureTypeID() {
		return m_featureTypeID;
	}

	/**
	 * @return A concise string representation of this {@code PredominantFeatureType}.
	 */
	public String toString() {
		// Returns the numeric ID rather than the constant name, so AREAS prints as "2". Code that
		// needs the name should call name().
		return Integer.toString(m_featureTypeID);
	}

	/**
	 * Factory method.
	 *
	 * @param featureTypeID An integer value to be represented as a {@code PredominantFeatureType} enum value.
	 *
	 * @return A {@code PredominantFeatureType} represented
	 *
	 * @throws UnsupportedOperationException If the passed ID doesn't match up to one of the preset {@code PredominantFeatureType} instances.
	 */
	public static PredominantFeatureType valueOf(int featureTypeID) {
		// These cases must stay in step with the IDs in the constants. Any ID outside 0 to 3
		// throws instead of returning null, which is unlike SpatialFormat.valueOfFormatID.
		switch(featureTypeID) {
			case 0: return POINTS;
			case 1: return LINES;
			case 2: return AREAS;
			case 3: return MIXED;

			default: throw new UnsupportedOperationException("Unknown Feature Type ID: " + featureTypeID);
		}
	}
}
