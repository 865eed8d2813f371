package com.zalberio.midev.raster.mrr.jna;

public enum MIR_MergeOperator
{
	/// 	Merge by stamping each raster with the next layer will overwrite the previous layer
	MIR_Stamp(0),
	/// 	Use the smallest value for the cell
	MIR_Min(1),
	/// 	Use the largest value for the cell
	MIR_Max(2),
	/// 	Use the average value of all cells
	MIR_Average(3),
	/// 	Calculate the sum of all the cells
	MIR_Sum(4),
	/// 	Use the median value of all the cells
	MIR_Median(5),
	/// 	Average-min-max merge
	MIR_AvgMinMax(6),
	/// 	Calculate the amount of cells
	MIR_Count(7);
	
	/**
	 * Native code for the per-cell merge operator; stamp (0) depends on layer order, since later
	 * layers overwrite earlier ones.
	 */
	private final int value;
	
	MIR_MergeOperator(int value)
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
	public static MIR_MergeOperator type(int value)
	{
		for (MIR_MergeOperator type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
