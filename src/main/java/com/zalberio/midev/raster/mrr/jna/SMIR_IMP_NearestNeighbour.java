/*
 * Mirrors a native parameter record of two ints and a double followed by cClip and cSmoothing, in
 * the order getFieldOrder lists.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_NearestNeighbour extends Structure {
	public int nParameterUnitsType;
	public int nParameterUnitCode;
	public double dMaxSearchDistance;
	public SMIR_IMP_Clip cClip;
	public SMIR_IMP_Smoothing cSmoothing;
	public SMIR_IMP_NearestNeighbour() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nParameterUnitsType", "nParameterUnitCode", "dMaxSearchDistance", "cClip", "cSmoothing");
	}
	/**
	 * Arguments are stored as given with no checks, so cClip and cSmoothing keep referring to the
	 * caller's objects.
	 */
	public SMIR_IMP_NearestNeighbour(int nParameterUnitsType, int nParameterUnitCode, double dMaxSearchDistance, SMIR_IMP_Clip cClip, SMIR_IMP_Smoothing cSmoothing) {
		super();
		this.nParameterUnitsType = nParameterUnitsType;
		this.nParameterUnitCode = nParameterUnitCode;
		this.dMaxSearchDistance = dMaxSearchDistance;
		this.cClip = cClip;
		this.cSmoothing = cSmoothing;
	}
	/**
	 * Wraps native memory that already exists at peer; the Java fields take its values once read()
	 * is called.
	 */
	public SMIR_IMP_NearestNeighbour(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_NearestNeighbour implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_NearestNeighbour implements Structure.ByValue {
		
	};
}
