package com.zalberio.midev.raster.mrr.jna;

public enum MIR_MinimumCurvature_StampMethod
{
	// The first data point wins.
	MIR_MinimumCurvature_FirstOnly(0),
	// The last data point wins.
	MIR_MinimumCurvature_LastOnly(1),
	// An average weighting based on the radius and density is employed.
	MIR_MinimumCurvature_AverageLastInWeighted(2),
	// An average of all the values is calculated
	MIR_MinimumCurvature_Average(3),
	// An average IDW weighted of all the values is calculated
	MIR_MinimumCurvature_AverageIDWWeighted(4);
	
	/**
	 * Native code choosing how several data points falling on one cell are combined before
	 * curvature fitting.
	 */
	private final int value;
	
	MIR_MinimumCurvature_StampMethod(int value)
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
	public static MIR_MinimumCurvature_StampMethod type(int value)
	{
		for (MIR_MinimumCurvature_StampMethod type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
	
}
