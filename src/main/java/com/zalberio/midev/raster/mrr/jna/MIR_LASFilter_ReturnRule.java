package com.zalberio.midev.raster.mrr.jna;

public enum MIR_LASFilter_ReturnRule
{
	//! Include all points.
	MIR_LASFILTER_RETURNRULE_ALL(0),
	//! Select a single point.
	// Parameters: fParam1 = selected point
	MIR_LASFILTER_RETURNRULE_NUMBERED(1),
	//! Select all points that are not the selected point.
	// Parameters: fParam1 = selected point
	MIR_LASFILTER_RETURNRULE_NOTNUMBERED(2),
	//! Select all the first return points.
	MIR_LASFILTER_RETURNRULE_FIRST(3),
	//! Select all the last return points.
	MIR_LASFILTER_RETURNRULE_LAST(4),
	//! Select first N points.
	// Parameters: fParam1 = N
	MIR_LASFILTER_RETURNRULE_FIRSTN(5),
	//! Select last N points.
	// Parameters: fParam1 = N
	MIR_LASFILTER_RETURNRULE_LASTN(6),
	//! Select first N points, not others.
	// Parameters: fParam1 = N
	MIR_LASFILTER_RETURNRULE_FIRSTNOFP(7),
	//! Select last N points, not others.
	// Parameters: fParam1 = N
	MIR_LASFILTER_RETURNRULE_LASTNOFP(8);
	
	/**
	 * Native code for the return rule. Rules 1, 2 and 5 to 8 also read fParam1, either as the
	 * selected point or as N.
	 */
	private final int value;
	
	MIR_LASFilter_ReturnRule(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Converts a native code to its rule; any code outside 0 to 8 throws IllegalArgumentException
	 * instead of returning a default.
	 */
	public static MIR_LASFilter_ReturnRule type(int value)
	{
		for (MIR_LASFilter_ReturnRule type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
