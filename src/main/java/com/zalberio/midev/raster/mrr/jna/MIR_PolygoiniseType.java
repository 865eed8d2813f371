package com.zalberio.midev.raster.mrr.jna;

/**
 * \brief Defines how the raster will be converted to vectors
 */
public enum MIR_PolygoiniseType
{
    //! One shape is created for each contiguous set of cells with the same value.
	SameValueCells(0),
	//! Two shapes are created overall.
	/*! One is for contiguous cells with a valid value and the other is for
	 * 	contiguous cells with an invalid value.
	 */
	ValidInvalid(1),
	//! A single exterior ring shape is created at the extents of the raster.
	RasterExtent(2),
	//! Ranges of values are polygonised. The ranges need to define an upper bound and/or a lower bound of the values polygonised.
	UserDefinedRange(3),
	//! Ranges of colours are polygonised.
	ColourRange(4);
	
	/**
	 * Native code for how cells become polygons; range modes 3 and 4 need ranges supplied
	 * elsewhere.
	 */
	private final int value;
	
	MIR_PolygoiniseType(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 4 throws IllegalArgumentException.
	 */
	public static MIR_PolygoiniseType type(int value)
	{
		for (MIR_PolygoiniseType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
