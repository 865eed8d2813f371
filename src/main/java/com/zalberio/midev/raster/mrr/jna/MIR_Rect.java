package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mapping of a native rectangle made of four doubles; field order and types must match the
 * native struct.
 */
public class MIR_Rect extends Structure
{

	/**
	 * Use this subclass where the native function takes a pointer to the rectangle.
	 */
	public static class ByReference extends MIR_Rect implements Structure.ByReference
	{
	};

	/**
	 * Use this subclass where the native function takes the rectangle by value.
	 */
	public static class ByValue extends MIR_Rect implements Structure.ByValue
	{
	};

	/// MIR_Float64 of X at top left of raster
	public double x1;
	/// MIR_Float64 of Y at top left of raster
	public double y1;
	/// MIR_Float64 of X at bottom right of raster
	public double x2;
	/// MIR_Float64 of Y at bottom right of raster
	public double y2;

	public MIR_Rect()
	{
	}

	@Override
	protected List<String> getFieldOrder()
	{
		// JNA lays out memory in this order, so it must match the native declaration exactly.
		return Arrays.asList("x1", "y1", "x2", "y2");
	}

	public MIR_Rect(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * Wraps existing native memory; call read() to fill the Java fields from it.
	 */
	public MIR_Rect(Pointer peer)
	{
		super(peer);
	}
}
