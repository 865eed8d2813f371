package com.zalberio.midev.raster.mrr.jna;

/**
 * Sets the type of NULL handling that is applied. The default is to not
 * use any processes to find NULL values.
 */
public enum MIR_NULLType
{
	/// 	Don't do any NULL searching.
	MIR_NULL_NONE(1),
	/// 	Search for 'numeric' NULLs, does a compare based on pixel type
	MIR_NULL_NUMERIC_COMPARE(2),
	/// 	Search for 'string' NULLs, does a compare based on string
	MIR_NULL_STRING_COMPARE(4),
    /// NULLs are determined by a mask.
	MIR_NULL_MASK(8),
	/// Only the NULL search method is fixed
	MIR_NULL_METHOD_FIXED(0x00010000),
	/// Only the NULL value is fixed
	MIR_NULL_VALUE_FIXED(0x00020000);

	/**
	 * Bit-flag code: 1, 2, 4 and 8 pick the search method, while 0x10000 and 0x20000 are separate
	 * flags. Unlike the other enums this field is not final.
	 */
	private int value;
	
	MIR_NULLType(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Only exact single-flag codes match. A combined value such as 2 | 0x10000 throws
	 * IllegalArgumentException, so OR-ed flags cannot be mapped back through this method.
	 */
	public static MIR_NULLType type(int value)
	{
		for (MIR_NULLType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
