package com.zalberio.midev.raster.mrr.jna;

/**
 * LAS point classes. Each constant's code equals the LAS classification number, so codes 0 to 18
 * must stay aligned with that standard.
 */
public enum MIR_LASFILTER_Classification
{
	//!< The LAS point classification indicates that this point was never classified.
	MIR_LASFILTER_CLASSIFICATION_NEVERCLASSIFIED(0),
	//!< The LAS point classification indicates that this point has not been assigned to a class.
	MIR_LASFILTER_CLASSIFICATION_UNASSIGNED(1),
	//!< The LAS point classification indicates that this point was identified as corresponding
	//   to the actual terrain.
	MIR_LASFILTER_CLASSIFICATION_GROUND(2),
	//!< The LAS point classification indicates that this point was identified as low vegetation.
	MIR_LASFILTER_CLASSIFICATION_LOWVEGETATION(3),
	//!< The LAS point classification indicates that this point was identified as mid level vegetation.
	MIR_LASFILTER_CLASSIFICATION_MEDIUMVEGETATION(4),
	//!< The LAS point classification indicates that this point was identified as high level vegetation.
	MIR_LASFILTER_CLASSIFICATION_HIGHVEGETATION(5),
	//!< The LAS point classification indicates that this point was identified as a building.
	MIR_LASFILTER_CLASSIFICATION_BUILDING(6),
	//!< The LAS point classification indicates that this point was identified as possibly being noise.
	MIR_LASFILTER_CLASSIFICATION_NOISE(7),
	//!< The LAS point classification indicates that this point is a key point on a 3D model.
	MIR_LASFILTER_CLASSIFICATION_MODELKEY(8),
	//!< The LAS point classification indicates that this point is water.
	MIR_LASFILTER_CLASSIFICATION_WATER(9),
//!< The LAS point classification indicates that this point is a rail element (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_RAIL(10),
//!< The LAS point classification indicates that this point is a road pavement (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_ROADSURFACE(11),
//!< The LAS point classification indicates that this point is an overlap point (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_OVERLAP(12),
//!< The LAS point classification indicates that this point is a wire guard (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_WIREGUARD(13),
//!< The LAS point classification indicates that this point is a wire conductor (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_WIRECONDUCTOR(14),
//!< The LAS point classification indicates that this point is a transmission tower (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_TRANSMISSIONTOWER(15),
//!< The LAS point classification indicates that this point is a wire connector (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_WIRECONNECTOR(16),
//!< The LAS point classification indicates that this point is a bridge deck (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_BRIDGEDECK(17),
//!< The LAS point classification indicates that this point is a high (or low) point (ASPRS LAS 1.4).
	MIR_LASFILTER_CLASSIFICATION_HIGHNOISE(18);
	/**
	 * Classification number as stored in the LAS data; changing it would make the filter pick the
	 * wrong class of points.
	 */
	private final int value;
	
	MIR_LASFILTER_Classification(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Converts a LAS classification number to its constant. Any number above 18 or below 0 has no
	 * constant here and throws IllegalArgumentException, so points with other classes cannot be
	 * mapped through this method.
	 */
	public static MIR_LASFILTER_Classification type(int value)
	{
		for (MIR_LASFILTER_Classification type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
