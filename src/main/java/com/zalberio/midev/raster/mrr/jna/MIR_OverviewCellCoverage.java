package com.zalberio.midev.raster.mrr.jna;

/**
 * Defines how many cells are used for downsampling.
 */

public enum MIR_OverviewCellCoverage
{
	/**
	 * Any single valid source cell in the mosaic region will be used for downsampling.
	 */
	Coverage_Any(1),
	/**
	 * Any two valid source cells in the mosaic region will be used for downsampling.
	 */
	Coverage_Half(2),
	/**
	 * Any three valid source cells in the mosaic region will be used for downsampling.
	 */
	Coverage_Majority(3),
	/**
	 * All four valid source cells in the mosaic region will be used for downsampling.
	 */
	Coverage_Full(4);
	/**
	 * Minimum number of valid source cells, out of four, needed to produce a downsampled cell;
	 * codes start at 1, not 0.
	 */
	private final int value;
	
	MIR_OverviewCellCoverage(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 1 to 4, including 0, throws IllegalArgumentException.
	 */
	public static MIR_OverviewCellCoverage type(int value)
	{
		for (MIR_OverviewCellCoverage type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
