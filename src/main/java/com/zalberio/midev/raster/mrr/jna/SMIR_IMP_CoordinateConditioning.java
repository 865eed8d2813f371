/*
 * JNA mapping of coordinate conditioning options: a method code, an X and a Y bounding range, a
 * one-byte flag and an inline 1024-element wide-character buffer. The field order keeps each
 * axis's minimum and maximum together, unlike SMIR_IMP_Defaults, which lists both minima before
 * both maxima.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_CoordinateConditioning extends Structure {

	public int nMethod;
	public double dMinimumX;
	public double dMaximumX;
	public double dMinimumY;
	public double dMaximumY;
	public byte bKeepWithinPolygon;
	public char[] sPolygonTabFile = new char[1024];

	public SMIR_IMP_CoordinateConditioning() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Must follow the native declaration exactly; swapping dMaximumX and dMinimumY here would
		// silently exchange their values across the native boundary.
		return Arrays.asList(new String[] { "nMethod", "dMinimumX", "dMaximumX","dMinimumY"
										,"dMaximumY", "bKeepWithinPolygon", "sPolygonTabFile" });
	}

	public SMIR_IMP_CoordinateConditioning(int nMethod,
			double dMinimumX,
			double dMaximumX,
			double dMinimumY,
			double dMaximumY,
			byte bKeepWithinPolygon,
			char[] sPolygonTabFile) {
		this.nMethod = nMethod;
		this.dMinimumX = dMinimumX;
		this.dMaximumX = dMaximumX;
		this.dMinimumY = dMinimumY;
		this.dMaximumY = dMaximumY;
		this.bKeepWithinPolygon = bKeepWithinPolygon;
		// Checked only after the numeric fields are set; a length other than 1024 throws, and an
		// accepted array is stored by reference.
		if (sPolygonTabFile.length != this.sPolygonTabFile.length) {
			throw new IllegalArgumentException("Wrong array size !");
		}
		this.sPolygonTabFile = sPolygonTabFile;
	}

	public SMIR_IMP_CoordinateConditioning(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_CoordinateConditioning implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_CoordinateConditioning implements Structure.ByValue {
	}

}
