/*
 * Mirrors a native parameter record of three ints, two doubles, an int, two more doubles and then
 * cClip and cSmoothing, in the order getFieldOrder lists. There is no all-fields constructor.
 * Callers either set fields after the no-argument constructor, or map existing memory through the
 * Pointer constructor and load it with read().
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_MinimumCurvature extends Structure {
	public int nParameterUnitsType;
	public int nParameterUnitCode;
	public int nIterations;
	public double dPercentChange;
	public double dTension;
	public int nStampMethod;
	public double dIDWRadius;
	public double dIDWRange;
	public SMIR_IMP_Clip cClip;
	public SMIR_IMP_Smoothing cSmoothing;
	public SMIR_IMP_MinimumCurvature() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nParameterUnitsType", "nParameterUnitCode", "nIterations", "dPercentChange", "dTension", "nStampMethod", "dIDWRadius", "dIDWRange", "cClip", "cSmoothing");
	}
	public SMIR_IMP_MinimumCurvature(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_MinimumCurvature implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_MinimumCurvature implements Structure.ByValue {
		
	};
}
