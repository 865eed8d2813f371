/*
 * Export settings for writing a raster grid, handed to native code as a JNA structure laid out in
 * getFieldOrder order.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ExportGridOptions extends Structure {
	public double dNullValue;
	public int nMaxDecimals;
	public byte bWriteCellXYCoordinates;
	public byte bIsXYLLCorner;
	public byte bIsOriginTopLeft;
	/**
	 * JNA maps a Java char to the native wchar_t, whose size varies by platform, so the offsets of
	 * later fields can differ between systems.
	 */
	public char wcDelimiter;
	public byte bIsValid;
	public SMIR_ExportGridOptions() {
		super();
	}
	protected List<String> getFieldOrder(){
		return Arrays.asList("dNullValue","nMaxDecimals","bWriteCellXYCoordinates","bIsXYLLCorner","bIsOriginTopLeft","wcDelimiter","bIsValid");
	}
	/**
	 * Only assigns the Java fields; nothing reaches native memory until JNA writes the structure,
	 * for example when it is passed to a native call.
	 */
	public SMIR_ExportGridOptions(double dNullValue, int nMaxDecimals, byte bWriteCellXYCoordinates, byte bIsXYLLCorner, byte bIsOriginTopLeft, char wcDelimiter, byte bIsValid) {
		super();
		this.dNullValue = dNullValue;
		this.nMaxDecimals = nMaxDecimals;
		this.bWriteCellXYCoordinates = bWriteCellXYCoordinates;
		this.bIsXYLLCorner = bIsXYLLCorner;
		this.bIsOriginTopLeft = bIsOriginTopLeft;
		this.wcDelimiter = wcDelimiter;
		this.bIsValid = bIsValid;
	}
	public SMIR_ExportGridOptions(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_ExportGridOptions implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_ExportGridOptions implements Structure.ByValue {
		
	};
}
