package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Native triangulation settings; field order and types fix the offsets and padding, so the byte
 * multiplier is followed by padding before the double.
 */
public class SMIR_IMP_Triangulation extends Structure {
	/**  Either SMIR_PARAMETERUNIT_METRE, SMIR_PARAMETERUNIT_FOOT, SMIR_PARAMETERUNIT_ANGULAR
	    Default = SMIR_PARAMETERUNIT_METRE */
	public int nParameterUnitsType;
	/**
	 * Its meaning is not stated here; the value is stored and passed through unchecked.
	 */
	public int nParameterUnitCode;
	/**  The higher the multiplier the more patches are being used for the triangulation. Default = 0 (automatic patch multiplier) */
	public byte nPatchMultiplier;
	/**  Long triangle threshold Default = 0 (automatic threshold) */
	public double dLongTriangle;
	/**   Clipping options */
	public SMIR_IMP_Clip cClip;
	/**   Smoothing options */
	public SMIR_IMP_Smoothing cSmoothing;

	public SMIR_IMP_Triangulation() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct; swapping the byte and double fields would change the
		// padding and every later offset.
		return Arrays.asList("nParameterUnitsType", "nParameterUnitCode", "nPatchMultiplier", "dLongTriangle", "cClip", "cSmoothing");
	}

	/**
	* @param nParameterUnitsType ( Either SMIR_PARAMETERUNIT_METRE, SMIR_PARAMETERUNIT_FOOT, SMIR_PARAMETERUNIT_ANGULAR <br>
	*     Default = SMIR_PARAMETERUNIT_METRE)<br>
	* @param nPatchMultiplier (The higher the multiplier the more patches are being used for the triangulation. Default = 0 (automatic patch multiplier))<br>
	* @param dLongTriangle (Long triangle threshold Default = 0 (automatic threshold))<br>
	* @param cClip (  Clipping options  )<br>
	* @param cSmoothing (  Smoothing options   )<br>
	*/
	public SMIR_IMP_Triangulation(int nParameterUnitsType, int nParameterUnitCode, byte nPatchMultiplier, double dLongTriangle, SMIR_IMP_Clip cClip, SMIR_IMP_Smoothing cSmoothing) {
		this.nParameterUnitsType = nParameterUnitsType;
		this.nParameterUnitCode = nParameterUnitCode;
		// As a Java byte it holds at most 127; zero asks the native side to choose the multiplier.
		this.nPatchMultiplier = nPatchMultiplier;
		this.dLongTriangle = dLongTriangle;
		this.cClip = cClip;
		this.cSmoothing = cSmoothing;
	}

	public SMIR_IMP_Triangulation(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Triangulation implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_IMP_Triangulation implements Structure.ByValue {
		
	}
}
