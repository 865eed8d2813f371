package com.zalberio.midev.raster.mrr.jna;

public enum MIR_MergeMRTMode
{
	/// 	Use minimum MRT mode (lowest resolution pixels)
	MIR_OptimumMin(0),
	/// 	Use maximum MRT mode (highest resolution pixels)
	MIR_OptimumMax(1),
	/// 	Use MRT mode stamp
	MIR_MRTStamp(2);
	
	/**
	 * Native code: 0 uses the lowest-resolution pixels, 1 the highest, 2 the stamp mode.
	 */
	private final int value;
	
	MIR_MergeMRTMode(int value)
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
	public static MIR_MergeMRTMode type(int value)
	{
		for (MIR_MergeMRTMode type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
