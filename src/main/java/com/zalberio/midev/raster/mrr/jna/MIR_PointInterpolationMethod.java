package com.zalberio.midev.raster.mrr.jna;

/**
 * \brief Various sampling options to create a more accurate merged and downsampled raster.
 */
public enum MIR_PointInterpolationMethod
{
	//! Nearest neighbour sampling
	MIR_Nearest(0),
	//! Bilinear sampling
	MIR_Bilinear(1),
	//! Bicubic sampling
	MIR_Bicubic(2);
	
	/**
	 * Native code for the sampling method: 0 is nearest, 1 bilinear, 2 bicubic.
	 */
	private final int value;
	
	MIR_PointInterpolationMethod(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 2 throws IllegalArgumentException.
	 */
	public static MIR_PointInterpolationMethod type(int value)
	{
		for (MIR_PointInterpolationMethod type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
