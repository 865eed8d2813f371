package com.zalberio.midev.raster.mrr.jna;

/**
 * \brief Provides options for foreground values used for rasterizing geometry into a grid.
 */
public enum MIR_RasterizeForegroundValueType
{
	/// 	Set Foreground Value Null
	MIR_Rasterize_Null(0),
	/// 	Set Foreground Value to a value.
	MIR_Rasterize_Value(1),
	/// 	Set Foreground Value to come from a field.
	MIR_Rasterize_Field(2);
	
	/**
	 * Native code: 0 burns NULL, 1 a fixed value, 2 a value taken from a field.
	 */
	private final int value;
	
	MIR_RasterizeForegroundValueType(int value)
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
	public static MIR_RasterizeForegroundValueType type(int value)
	{
		for (MIR_RasterizeForegroundValueType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
