package com.zalberio.midev.raster.mrr.jna;

/**
 * Provides various methods for smoothing of the data during the interpolation
 * process. Basically this option allows you to control the smoothness of the
 * generated output grid.
 */

public enum MIR_SmoothingType
{
	//! No Smoothing
	MIR_NONE(0),
	//! Average Kernel.
	/*! Sets the output value of each pixel to the average value of the surrounding pixels
	 * within a kernel window.
	 */
	MIR_AVERAGE_KERNEL(1),
	//! Gaussian.
	/*! The Gaussian method gives a smoother result and should be used if a smooth surface is 
	 * important.*/
	MIR_GAUSSIAN(2);

	/**
	 * Native code for smoothing; 1 and 2 use a kernel window.
	 */
	private final int value;
	
	MIR_SmoothingType(int value)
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
	public static MIR_SmoothingType type(int value)
	{
		for (MIR_SmoothingType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}		
}
