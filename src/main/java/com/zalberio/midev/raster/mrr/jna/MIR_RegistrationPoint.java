package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * JNA mapping linking a world coordinate to a pixel; two doubles followed by two ints, matching
 * the native layout.
 */
public class MIR_RegistrationPoint extends Structure
{

	public static class ByReference extends MIR_RegistrationPoint implements Structure.ByReference
	{
	};

	public static class ByValue extends MIR_RegistrationPoint implements Structure.ByValue
	{
	};

	/// MIR_Float64 Projection X of registration point.
	public double dWorldX;
	/// MIR_Float64 Projection Y of registration point.
	public double dWorldY;
	/// Image column of registration point.
	public int nPixelX;
	/// Image row of registration point.
	public int nPixelY;

	public MIR_RegistrationPoint()
	{
	}

	@Override
	protected List<String> getFieldOrder()
	{
		// Memory order for JNA: the doubles come first, then the ints, so reordering would
		// misplace every field.
		return Arrays.asList("dWorldX", "dWorldY", "nPixelX", "nPixelY");
	}

	public MIR_RegistrationPoint(double dWorldX, double dWorldY, int nPixelX, int nPixelY)
	{
		this.dWorldX = dWorldX;
		this.dWorldY = dWorldY;
		this.nPixelX = nPixelX;
		this.nPixelY = nPixelY;
	}

	/**
	 * Wraps native memory at peer; the fields stay unset until read() is called.
	 */
	public MIR_RegistrationPoint(Pointer peer)
	{
		super(peer);
	}
}
