/*
 * Gathers the contour-building settings handed to native code into a JNA structure. Its memory
 * layout follows getFieldOrder. It embeds two SMIR_ContourStyle records inline for major and minor
 * lines. Callers set the public fields directly after the no-argument constructor.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ContourOptions extends Structure {
	public int nInterpolationMethod;
	public int nLevelType;
	public double dConstantSpacing;
	public double dMinContour;
	public double dMaxContour;
	public int nMajorStep;
	public byte bSetMinMaxContourLevel;
	public int nManualLevels;
	/**
	 * Holds a pointer to separate native memory rather than inline data, because the field type is
	 * a ByReference structure.
	 */
	public SMIR_ManualContourLevel.ByReference pManualLevels;
	public int nRangeType;
	public double dMinX;
	public double dMinY;
	public double dMaxX;
	public double dMaxY;
	public byte bColourFromSourceRaster;
	public SMIR_ContourStyle cMajorStyle;
	public SMIR_ContourStyle cMinorStyle;
	public byte bCreateSeamlessTAB;
	public byte bAutoRegions;
	public int nAutoRegionCellsX;
	public int nAutoRegionCellsY;
	public byte bUseMinimumPolygonArea;
	public double dMinimumPolygonArea;
	public SMIR_ContourOptions() {
		super();
	}
	/**
	 * JNA lays out native memory in exactly this order. Adding, removing or reordering a name here
	 * shifts the offset of every later field.
	 */
	protected List<String> getFieldOrder(){
		return Arrays.asList("nInterpolationMethod","nLevelType","dConstantSpacing","dMinContour","dMaxContour","nMajorStep","bSetMinMaxContourLevel","nManualLevels","pManualLevels","nRangeType","dMinX","dMinY","dMaxX","dMaxY","bColourFromSourceRaster","cMajorStyle","cMinorStyle","bCreateSeamlessTAB","bAutoRegions","nAutoRegionCellsX","nAutoRegionCellsY","bUseMinimumPolygonArea","dMinimumPolygonArea");
	}
	public SMIR_ContourOptions(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_ContourOptions implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_ContourOptions implements Structure.ByValue {
		
	};
}
