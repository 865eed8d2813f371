/*
 * JNA mapping of a clip setting: a method code, two distances, a one-byte flag and a fixed
 * 1024-element wide-character buffer held inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Clip extends Structure {

	public int nMethod;
	public double dNear;
	public double dFar;
	public byte bKeepWithinPolygon;
	/**
	 * JNA maps Java char to native wchar_t, so this is an inline 1024-element wchar_t array, and
	 * its length helps fix the structure size.
	 */
	public char[] sPolygonTabFile = new char[1024];

	public SMIR_IMP_Clip() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nMethod", "dNear", "dFar", "bKeepWithinPolygon", "sPolygonTabFile" });
	}

	public SMIR_IMP_Clip(int nMethod,
			double dNear,
			double dFar,
			byte bKeepWithinPolygon,
			char[] sPolygonTabFile) {
		this.nMethod = nMethod;
		this.dNear = dNear;
		this.dFar = dFar;
		this.bKeepWithinPolygon = bKeepWithinPolygon;
		// The field initializer has already set a 1024-length array when this check runs; any
		// other length would change the native layout, so it throws, and an accepted array is
		// stored by reference, not copied.
		if (sPolygonTabFile.length != this.sPolygonTabFile.length) {
			throw new IllegalArgumentException("Wrong array size !");
		}
		this.sPolygonTabFile = sPolygonTabFile;
	}

	public SMIR_IMP_Clip(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Clip implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_Clip implements Structure.ByValue {
	}

}
