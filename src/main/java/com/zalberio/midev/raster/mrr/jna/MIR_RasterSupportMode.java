package com.zalberio.midev.raster.mrr.jna;

public enum MIR_RasterSupportMode
{
	//!< No overviews will be produced; only the native raster data is used.
	MIR_Support_Native(0),
	//!< Only the base overview will be generated.
	MIR_Support_Base(1),
	//!< Full overview support.
	MIR_Support_Full(2),
	//!< Full overview support favouring quality over speed
	// (see MIR_Support_Full_Speed).
	MIR_Support_Full_Quality(3),
	//!< Full overview support favouring speed over quality
	// (see MIR_Support_Full_Quality).
	MIR_Support_Full_Speed(4);

	/**
	 * Native code for overview generation; 0 builds no overviews, 3 and 4 are the quality and
	 * speed variants of full support.
	 */
	private final int value;
	
	MIR_RasterSupportMode(int value)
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
	public static MIR_RasterSupportMode type(int value)
	{
		for (MIR_RasterSupportMode type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
