package com.zalberio.midev.raster.mrr.jna;

public enum MIR_LASFilter_Rule
{
	//! Select no points.
	MIR_LASFILTER_RULE_NONE(0),
	//! Select all points.
	MIR_LASFILTER_RULE_ALL(1),
	//! Filter by return (see MIR_LASFilter_ReturnRule).
	MIR_LASFILTER_RULE_BYRETURN(2),
	//! Filter by intensity (see MIR_LASFilter_IntensityRule).
	MIR_LASFILTER_RULE_BYINTENSITY(3),
	//! Filter by class and return.
	MIR_LASFILTER_RULE_BYCLASSANDRETURN(4),
	//! Filter by **not** class and return.
	MIR_LASFILTER_RULE_BYNOTCLASSANDRETURN(5),
	//! Filter by class and intensity.
	MIR_LASFILTER_RULE_BYCLASSANDINTENSITY(6),
	//! Filter by **not** class and intensity.
	MIR_LASFILTER_RULE_BYNOTCLASSANDINTENSITY(7);

	/**
	 * Native code for the filter rule; 2 and 3 defer to the return and intensity rules, 4 to 7
	 * combine those with class.
	 */
	private final int value;
	
	MIR_LASFilter_Rule(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 7 throws IllegalArgumentException.
	 */
	public static MIR_LASFilter_Rule type(int value)
	{
		for (MIR_LASFilter_Rule type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
