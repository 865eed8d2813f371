package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  This structure defines the various line statistics that can be requested while creating grid lines
 *
 */
public class SMIR_LineStatFlags extends Structure {
	/**  TRUE or FALSE  
	 C type : bool*/
	public byte bFlgMin;
	/**
	 * The remaining flags follow the same one-byte TRUE/FALSE convention as bFlgMin.
	 */
	public byte bFlgMax;
	public byte bFlgMean;
	public byte bFlgRange;
	public byte bFlgStartVal;
	public byte bFlgEndVal;
	public byte bFlgMiddleVal;

	public SMIR_LineStatFlags() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native flag order; a swap here would silently request the wrong
		// statistic.
		return Arrays.asList("bFlgMin", "bFlgMax", "bFlgMean", "bFlgRange", "bFlgStartVal", "bFlgEndVal", "bFlgMiddleVal");
	}

	/**
	* @param bFlgMin ( TRUE or FALSE <br>
	* C type : bool<br>
	*/
	public SMIR_LineStatFlags(byte bFlgMin, byte bFlgMax, byte bFlgMean, byte bFlgRange, byte bFlgStartVal, byte bFlgEndVal, byte bFlgMiddleVal) {
		this.bFlgMin = bFlgMin;
		this.bFlgMax = bFlgMax;
		this.bFlgMean = bFlgMean;
		this.bFlgRange = bFlgRange;
		this.bFlgStartVal = bFlgStartVal;
		this.bFlgEndVal = bFlgEndVal;
		this.bFlgMiddleVal = bFlgMiddleVal;
	}

	public SMIR_LineStatFlags(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LineStatFlags implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LineStatFlags implements Structure.ByValue {
		
	}
}
