/*
 * Mirrors a native parameter record of two ints, a double, two one-byte fields, another double and
 * then cClip and cSmoothing. The all-fields constructor copies each argument without checks. The
 * values reach native memory only when the structure is written, either explicitly or
 * automatically around a native call.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_NaturalNeighbourIntegration extends Structure {
	public int nParameterUnitsType;
	public int nParameterUnitCode;
	public double dMaxSearchDistance;
	public byte bGaussianDistanceWeighted;
	public byte bAutoGaussianRange;
	public double dGaussianRange;
	public SMIR_IMP_Clip cClip;
	public SMIR_IMP_Smoothing cSmoothing;
	public SMIR_IMP_NaturalNeighbourIntegration() {
		super();
	}
	protected List<String> getFieldOrder() {
		// Offsets follow this list. With 8-byte doubles the two ints sit at 0 and 4,
		// dMaxSearchDistance at 8 and the two bytes at 16 and 17. Six padding bytes then push
		// dGaussianRange to 24, and cClip begins after it.
		return Arrays.asList("nParameterUnitsType", "nParameterUnitCode", "dMaxSearchDistance", "bGaussianDistanceWeighted", "bAutoGaussianRange", "dGaussianRange", "cClip", "cSmoothing");
	}
	public SMIR_IMP_NaturalNeighbourIntegration(int nParameterUnitsType, int nParameterUnitCode, double dMaxSearchDistance, byte bGaussianDistanceWeighted, byte bAutoGaussianRange, double dGaussianRange, SMIR_IMP_Clip cClip, SMIR_IMP_Smoothing cSmoothing) {
		super();
		this.nParameterUnitsType = nParameterUnitsType;
		this.nParameterUnitCode = nParameterUnitCode;
		this.dMaxSearchDistance = dMaxSearchDistance;
		this.bGaussianDistanceWeighted = bGaussianDistanceWeighted;
		this.bAutoGaussianRange = bAutoGaussianRange;
		this.dGaussianRange = dGaussianRange;
		this.cClip = cClip;
		this.cSmoothing = cSmoothing;
	}
	public SMIR_IMP_NaturalNeighbourIntegration(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_NaturalNeighbourIntegration implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_NaturalNeighbourIntegration implements Structure.ByValue {
		
	};
}
