/*
 * JNA mapping of a coincident-point setting: a method code, a one-byte flag and a range value.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_CoincidentPoint extends Structure {

	public int nMethod;
	public byte bAutoRange;
	/**
	 * Because it follows a one-byte field, this double gets padding before it under JNA's default
	 * platform alignment, and the native struct must use the same alignment.
	 */
	public double dRange;

	public SMIR_IMP_CoincidentPoint() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nMethod", "bAutoRange", "dRange" });
	}

	public SMIR_IMP_CoincidentPoint(int nMethod,
			byte bAutoRange,
			double dRange) {
		this.nMethod = nMethod;
		this.bAutoRange = bAutoRange;
		this.dRange = dRange;
	}

	public SMIR_IMP_CoincidentPoint(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_CoincidentPoint implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_CoincidentPoint implements Structure.ByValue {
	}

}
