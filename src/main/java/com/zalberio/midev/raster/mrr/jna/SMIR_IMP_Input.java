/*
 * Mirrors the native input record: two ints each paired with a pointer field, one to
 * SMIR_IMP_InputFile and one to SMIR_IMP_DataConditioning, then cCoordinateConditioning,
 * eBoundsResolution, cCoincidentPoint and an inline SMIR_IMP_LASFilter. The ByReference fields
 * hold only addresses. The plain structure fields are laid out inside this record.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Input extends Structure {
	public int nFileInputs;
	/**
	 * Only the address of the referenced SMIR_IMP_InputFile goes into this record; nFileInputs is
	 * an independent int that this class never compares with it.
	 */
	public SMIR_IMP_InputFile.ByReference pFileInputs;
	public int nDataConditioning;
	public SMIR_IMP_DataConditioning.ByReference pDataConditioning;
	public SMIR_IMP_CoordinateConditioning cCoordinateConditioning;
	public int eBoundsResolution;
	public SMIR_IMP_CoincidentPoint cCoincidentPoint;
	/**
	 * SMIR_IMP_LASFilter is a plain Structure, so its full contents, including its three inline
	 * bandpass records, are laid out inside this record instead of being pointed to.
	 */
	public SMIR_IMP_LASFilter cLASFilter;
	public SMIR_IMP_Input() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nFileInputs", "pFileInputs", "nDataConditioning", "pDataConditioning", "cCoordinateConditioning", "eBoundsResolution", "cCoincidentPoint", "cLASFilter");
	}
	public SMIR_IMP_Input(int nFileInputs, SMIR_IMP_InputFile.ByReference pFileInputs, int nDataConditioning, SMIR_IMP_DataConditioning.ByReference pDataConditioning, SMIR_IMP_CoordinateConditioning cCoordinateConditioning, int eBoundsResolution, SMIR_IMP_CoincidentPoint cCoincidentPoint, SMIR_IMP_LASFilter cLASFilter) {
		super();
		this.nFileInputs = nFileInputs;
		this.pFileInputs = pFileInputs;
		this.nDataConditioning = nDataConditioning;
		this.pDataConditioning = pDataConditioning;
		this.cCoordinateConditioning = cCoordinateConditioning;
		this.eBoundsResolution = eBoundsResolution;
		this.cCoincidentPoint = cCoincidentPoint;
		this.cLASFilter = cLASFilter;
	}
	public SMIR_IMP_Input(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Input implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Input implements Structure.ByValue {
		
	};
}
