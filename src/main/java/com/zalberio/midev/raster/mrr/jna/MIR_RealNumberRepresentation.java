package com.zalberio.midev.raster.mrr.jna;

/**
 * \brief Representation of real numbers (decimal or fraction) in text.
 */
public enum MIR_RealNumberRepresentation
{
	//!< Real numbers must be in fraction form eg 2/3.
	MIR_FRACTION(0),
	//!< Real numbers must be in decimal form eg 0.25.
	MIR_DECIMAL(1);
	
	/**
	 * Native code: 0 is fraction form such as 2/3, 1 is decimal form such as 0.25.
	 */
	private final int value;
	
	MIR_RealNumberRepresentation(int value)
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
	public static MIR_RealNumberRepresentation type(int value)
	{
		for (MIR_RealNumberRepresentation type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
