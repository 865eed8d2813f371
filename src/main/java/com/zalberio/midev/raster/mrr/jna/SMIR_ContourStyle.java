/*
 * Line and brush styling for contours, held as six native ints laid out in getFieldOrder order;
 * SMIR_ContourOptions embeds two of these inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ContourStyle extends Structure {
	public int nLineWidth;
	public int nLinePattern;
	public int nLineColour;
	public int nBrushPattern;
	public int nBrushForeColour;
	public int nBrushBackColour;
	public SMIR_ContourStyle() {
		super();
	}
	protected List<String> getFieldOrder(){
		return Arrays.asList("nLineWidth","nLinePattern","nLineColour","nBrushPattern","nBrushForeColour","nBrushBackColour");
	}
	public SMIR_ContourStyle(int nLineWidth, int nLinePattern, int nLineColour, int nBrushPattern, int nBrushForeColour, int nBrushBackColour) {
		super();
		this.nLineWidth = nLineWidth;
		this.nLinePattern = nLinePattern;
		this.nLineColour = nLineColour;
		this.nBrushPattern = nBrushPattern;
		this.nBrushForeColour = nBrushForeColour;
		this.nBrushBackColour = nBrushBackColour;
	}
	/**
	 * Wraps existing native memory; the Java fields match that memory only after read() is called.
	 */
	public SMIR_ContourStyle(Pointer peer) {
		super(peer);
	}
	/**
	 * Passed as a pointer to the struct, while the ByValue variant copies the whole struct inline.
	 */
	public static class ByReference extends SMIR_ContourStyle implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_ContourStyle implements Structure.ByValue {
		
	};
}
