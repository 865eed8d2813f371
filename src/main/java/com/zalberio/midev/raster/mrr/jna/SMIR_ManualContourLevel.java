package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*   This type defines a level and a style to be used for contouring.
 *
 */
public class SMIR_ManualContourLevel extends Structure {
	/**   Value of this level */
	public double dLevel;
	/**   Contour Line style */
	public SMIR_ContourStyle cStyle;

	public SMIR_ManualContourLevel() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct: the double comes first, then the inline style.
		return Arrays.asList("dLevel", "cStyle");
	}

	/**
	* @param dLevel (   Value of this level  )<br>
	* @param cStyle (   Contour Line style  )<br>
	*/
	public SMIR_ManualContourLevel(double dLevel, SMIR_ContourStyle cStyle) {
		this.dLevel = dLevel;
		this.cStyle = cStyle;
	}

	public SMIR_ManualContourLevel(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_ManualContourLevel implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_ManualContourLevel implements Structure.ByValue {
		
	}
}
