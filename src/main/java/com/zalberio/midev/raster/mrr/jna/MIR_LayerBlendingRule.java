package com.zalberio.midev.raster.mrr.jna;

public enum MIR_LayerBlendingRule
{
	/// Override blending.
	MIR_BLEND_OVERRIDE(0),
	/// Overprint blending.
	MIR_BLEND_OVERPRINT(1),
	/// The non-opaque pixel colours are blended.
	/// The lightest colour wins in each layer at the pixel level.
	MIR_BLEND_LIGHTTABLE(2),
	/// The layers are blended.
	MIR_BLEND_BLENDED(3);
	
	/**
	 * Native code for the blending rule; the order from 0 to 3 must match the native library.
	 */
	private final int value;
	
	MIR_LayerBlendingRule(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 3 throws IllegalArgumentException.
	 */
	public static MIR_LayerBlendingRule type(int value)
	{
		for (MIR_LayerBlendingRule type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
