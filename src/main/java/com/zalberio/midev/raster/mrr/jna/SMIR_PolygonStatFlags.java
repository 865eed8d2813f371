/*
 * Holds fifteen one-byte TRUE or FALSE flags, each asking for one zone statistic such as minimum,
 * median or null-cell count. The only constructors are the empty one and the pointer one, so flags
 * are set field by field.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  User flags to indicate which zone statistics to compute.
 *
 */
public class SMIR_PolygonStatFlags extends Structure {
	/**  TRUE or FALSE  
	 C type : bool*/
	public byte bFlgMin;
	public byte bFlgMax;
	public byte bFlgMean;
	public byte bFlgMedian;
	public byte bFlgMode;
	public byte bFlgRange;
	public byte bFlgStdDev;
	public byte bFlgLowerQuart;
	public byte bFlgUpperQuart;
	public byte bFlgInterQuartRange;
	public byte bFlgNodeSum;
	public byte bFlgPctNullCells;
	public byte bFlgCoeffOfVariance;
	public byte bFlgNumCells;
	public byte bFlgNumNullCells;

	public SMIR_PolygonStatFlags() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order mirrors the native struct; since every flag is one byte, a flag placed in the
		// wrong position would silently switch on a different statistic.
		return Arrays.asList("bFlgMin", "bFlgMax", "bFlgMean", "bFlgMedian", "bFlgMode", "bFlgRange", "bFlgStdDev", "bFlgLowerQuart", "bFlgUpperQuart", "bFlgInterQuartRange", "bFlgNodeSum", "bFlgPctNullCells", "bFlgCoeffOfVariance", "bFlgNumCells", "bFlgNumNullCells");
	}

	public SMIR_PolygonStatFlags(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_PolygonStatFlags implements Structure.ByReference {
		
	}

	/**
	 * Makes JNA copy the flags inline when the structure is passed by value.
	 */
	public static class ByValue extends SMIR_PolygonStatFlags implements Structure.ByValue {
		
	}
}
