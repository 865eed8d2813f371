/*
 * Mirrors a native parameter record of unit codes, radii, model and taper values, followed by an
 * inline SMIR_IMP_IDW_Sector and the cClip and cSmoothing fields. It has no all-fields
 * constructor, so callers set fields one by one after the no-argument constructor, or map existing
 * memory with the Pointer constructor.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_IDW extends Structure {
	public int nParameterUnitsType;
	public int nParameterUnitCode;
	public double dRadiusX;
	public double dRadiusY;
	public byte bElliptical;
	public double dOrientation;
	public int nIncrement;
	public int nModel;
	public double dPower;
	public double dNugget;
	public double dRange;
	public byte bTaper;
	public double dTaperFrom;
	public double dTaperTo;
	public double dTaperBackground;
	/**
	 * This is a plain Structure field, so the whole sector record is embedded at this point
	 * instead of being referenced by pointer.
	 */
	public SMIR_IMP_IDW_Sector cSectors;
	public SMIR_IMP_Clip cClip;
	public SMIR_IMP_Smoothing cSmoothing;
	public SMIR_IMP_IDW() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nParameterUnitsType", "nParameterUnitCode", "dRadiusX", "dRadiusY", "bElliptical", "dOrientation", "nIncrement", "nModel", "dPower", "dNugget", "dRange", "bTaper", "dTaperFrom", "dTaperTo", "dTaperBackground", "cSectors", "cClip", "cSmoothing");
	}
	public SMIR_IMP_IDW(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_IDW implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_IDW implements Structure.ByValue {
		
	};
}
