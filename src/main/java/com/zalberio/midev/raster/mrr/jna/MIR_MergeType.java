package com.zalberio.midev.raster.mrr.jna;

public enum MIR_MergeType
{
	/// 	merge the union of the rasters into one resulting raster
	MIR_Union(0),
	/// 	merge against the user specified extents
	MIR_UserRect(1);
	
	/**
	 * Native code: 0 merges over the union of inputs, 1 over user-given extents.
	 */
	private final int value;
	
	MIR_MergeType(int value)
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
	public static MIR_MergeType type(int value)
	{
		for (MIR_MergeType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
