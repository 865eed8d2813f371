package com.zalberio.midev.raster.mrr.jna;

public enum MIR_PredictiveEncoding
{
	/**
	 * No predictive encoding will be used to persist the raster data
	 */
	MIR_Encoding_None(-1),
	/**
	 * Uses the value of the previous cell to encode the raster
	 */
	MIR_PreviousColumnValue(0),
	/**
	 * Uses a linear prediction from the previous cells to encode the raster
	 */
	MIR_PreviousColumnLinear(1),
	/**
	 * Uses run-length encoding of the raster data
	 */
	MIR_RunLength(2);
	
	/**
	 * Native code; "no encoding" is -1, so 0 already selects previous-column prediction.
	 */
	private final int value;
	
	MIR_PredictiveEncoding(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside -1 to 2 throws IllegalArgumentException.
	 */
	public static MIR_PredictiveEncoding type(int value)
	{
		for (MIR_PredictiveEncoding type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
