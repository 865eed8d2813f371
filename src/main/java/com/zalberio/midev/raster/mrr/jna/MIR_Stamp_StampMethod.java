package com.zalberio.midev.raster.mrr.jna;

public enum MIR_Stamp_StampMethod
{
	// The first data point wins.
	MIR_Stamp_FirstOnly(0),
	// The last data point wins.
	MIR_Stamp_LastOnly(1),
	// The values are summed.
	MIR_Stamp_Sum(2),
	// The lowest value is assigned to the pixel.
	MIR_Stamp_Minimum(3),
	// The highest value is assigned to the pixel.
	MIR_Stamp_Maximum(4),
	// A weighted average is employed.
	MIR_Stamp_AverageLastInWeighted(5);
	
	/**
	 * Native code choosing how several points on one pixel are combined when stamping.
	 */
	private final int value;
	
	MIR_Stamp_StampMethod(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 5 throws IllegalArgumentException.
	 */
	public static MIR_Stamp_StampMethod type(int value)
	{
		for (MIR_Stamp_StampMethod type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
