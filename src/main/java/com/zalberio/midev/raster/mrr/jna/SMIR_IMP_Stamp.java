package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Native stamp settings; the clip and smoothing structures are nested inline rather than
 * referenced through pointers.
 */
public class SMIR_IMP_Stamp extends Structure {
	/**  Either SMIR_STAMPMETHOD_REPLACE, SMIR_STAMPMETHOD_OVERLAY, SMIR_STAMPMETHOD_MAX, SMIR_STAMPMETHOD_MIN 
	    Default = SMIR_STAMPMETHOD_REPLACE */
	public int nStampMethod;
	/**   Clipping options */
	public SMIR_IMP_Clip cClip;
	/**  Smoothing options 
	    Applicable only for SMIR_OP_CONTOUR, SMIR_OP_TRIANGULATION
	    Default = SMIR_SMOOTHTYPE_NONE */
	public SMIR_IMP_Smoothing cSmoothing;

	public SMIR_IMP_Stamp() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match native memory; moving cClip would shift the offset of cSmoothing.
		return Arrays.asList("nStampMethod", "cClip", "cSmoothing");
	}

	/**
	* @param nStampMethod ( Either SMIR_STAMPMETHOD_REPLACE, SMIR_STAMPMETHOD_OVERLAY, SMIR_STAMPMETHOD_MAX, SMIR_STAMPMETHOD_MIN <br>
	*     Default = SMIR_STAMPMETHOD_REPLACE)<br>
	* @param cClip (  Clipping options  )<br>
	* @param cSmoothing (  Smoothing options <br>
	*     Applicable only for SMIR_OP_CONTOUR, SMIR_OP_TRIANGULATION<br>
	*     Default = SMIR_SMOOTHTYPE_NONE )<br>
	*/
	public SMIR_IMP_Stamp(int nStampMethod, SMIR_IMP_Clip cClip, SMIR_IMP_Smoothing cSmoothing) {
		// The method value is not checked here; any int is passed to the native side.
		this.nStampMethod = nStampMethod;
		this.cClip = cClip;
		this.cSmoothing = cSmoothing;
	}

	public SMIR_IMP_Stamp(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Stamp implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_IMP_Stamp implements Structure.ByValue {
		
	}
}
