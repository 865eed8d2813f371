package com.zalberio.midev.raster.mrr.jna;

public enum MIR_LASFilter_IntensityRule
{
	//! Include point if has lowest intensity.
	MIR_LASFILTER_INTENSITYRULE_LOWEST(0),
	//! Include point if has highest intensity.
	MIR_LASFILTER_INTENSITYRULE_HIGHEST(1);
	/**
	 * Native code: 0 keeps the lowest-intensity point, 1 keeps the highest.
	 */
	private final int value;
	
	MIR_LASFilter_IntensityRule(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code other than 0 or 1 throws IllegalArgumentException.
	 */
	public static MIR_LASFilter_IntensityRule type(int value)
	{
		for (MIR_LASFilter_IntensityRule type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
