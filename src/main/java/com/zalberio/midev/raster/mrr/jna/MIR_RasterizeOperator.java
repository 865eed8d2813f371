package com.zalberio.midev.raster.mrr.jna;

/**
 * \brief Specifies how values are combined when rasterizing.
 */
public enum MIR_RasterizeOperator
{
	/// 	First value wins
	MIR_Rasterize_First(0),
	/// 	Last value wins
	MIR_Rasterize_Last(1),
	/// 	Minimum value wins
	MIR_Rasterize_Min(2),
	/// 	Maximum value wins
	MIR_Rasterize_Max(3),
	/// 	Averaged value wins
	MIR_Rasterize_Average(4),
	/// 	Sum up the values
	MIR_Rasterize_Sum(5),
	/// 	Find the median value
	MIR_Rasterize_Median(6),
	/// 	Range of the values
	MIR_Rasterize_Range(7);
	
	/**
	 * Native code for combining values of overlapping geometry in one cell.
	 */
	private final int value;
	
	MIR_RasterizeOperator(int value)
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
	public static MIR_RasterizeOperator type(int value)
	{
		for (MIR_RasterizeOperator type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
