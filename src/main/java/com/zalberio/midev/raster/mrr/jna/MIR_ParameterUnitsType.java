package com.zalberio.midev.raster.mrr.jna;

/**
 * Provides the various kernel parameter types.
 */
public enum MIR_ParameterUnitsType
{
	//! Cell values mode
	/*! The value of the Kernel is an odd valued integer such as 3, 5 or 7.
   	*/
   	MIR_PUT_CELL(0),

   	//! Geographic values mode.
   	/*! The value of the Kernel is a real number representing a geographic distance.
   	If the coordinate system of the raster is in meters this could be 50 for the
   	50 m radius.
   	*/
   	MIR_PUT_DISTANCE(1);

	/**
	 * Native code: 0 means the kernel size is an odd cell count, 1 means it is a distance in
	 * raster coordinate units.
	 */
	private final int value;
	
	MIR_ParameterUnitsType(int value)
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
	public static MIR_ParameterUnitsType type(int value)
	{
		for (MIR_ParameterUnitsType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
