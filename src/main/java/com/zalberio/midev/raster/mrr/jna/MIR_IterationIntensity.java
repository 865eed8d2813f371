package com.zalberio.midev.raster.mrr.jna;

/**
 * Value to set the iteration intensity.
 */
public enum MIR_IterationIntensity
{
	/**
	 * Minimum iteration intensity.
	 */
	MIR_Iteration_Minimum(0),
	/**
	 * Very low iteration intensity.
	 */
	MIR_Iteration_VeryLow(1),
	/**
	 * Low iteration intensity.
	 */
	MIR_Iteration_Low(2),
	/**
	 * Normal iteration intensity.
	 */
	MIR_Iteration_Normal(3),
	/**
	 * High iteration intensity.
	 */
	MIR_Iteration_High(4),
	/**
	 * Very high iteration intensity.
	 */
	MIR_Iteration_VeryHigh(5),
	/**
	 * Maximum iteration intensity.
	 */
	MIR_Iteration_Maximum(6);
	
	/**
	 * Integer code passed to the native library; codes run from 0 (minimum) to 6 (maximum) in
	 * order of intensity.
	 */
	private final int value;
	
	MIR_IterationIntensity(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Looks up the constant for a native code; any code outside 0 to 6 throws
	 * IllegalArgumentException.
	 */
	public static MIR_IterationIntensity type(int value)
	{
		for (MIR_IterationIntensity type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
	
}
