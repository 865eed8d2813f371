/*
 * Mirrors a small native record mixing one-byte fields, ints and a double; the all-fields
 * constructor only copies its arguments and validates none of them.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_IDW_Sector extends Structure {
	public byte bApply;
	public int nCount;
	public double dOrientation;
	public int nMinimumPoints;
	public int nMaximumPoints;
	public byte bNearestPoints;
	public int nMinimumCount;
	public SMIR_IMP_IDW_Sector() {
		super();
	}
	protected List<String> getFieldOrder() {
		// With default alignment and 8-byte doubles, bApply sits at 0, nCount at 4 and
		// dOrientation at 8. The two point ints follow at 16 and 20, bNearestPoints at 24 and
		// nMinimumCount at 28, for 32 bytes. Reordering this list moves those offsets.
		return Arrays.asList("bApply", "nCount", "dOrientation", "nMinimumPoints", "nMaximumPoints", "bNearestPoints", "nMinimumCount");
	}
	public SMIR_IMP_IDW_Sector(byte bApply, int nCount, double dOrientation, int nMinimumPoints, int nMaximumPoints, byte bNearestPoints, int nMinimumCount) {
		super();
		this.bApply = bApply;
		this.nCount = nCount;
		this.dOrientation = dOrientation;
		this.nMinimumPoints = nMinimumPoints;
		this.nMaximumPoints = nMaximumPoints;
		this.bNearestPoints = bNearestPoints;
		this.nMinimumCount = nMinimumCount;
	}
	public SMIR_IMP_IDW_Sector(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_IDW_Sector implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_IDW_Sector implements Structure.ByValue {
		
	};
}
