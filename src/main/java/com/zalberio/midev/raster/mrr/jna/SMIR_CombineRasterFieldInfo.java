package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

/**
 * Field specific details for an enhanced Combine raster field.
 */
public class SMIR_CombineRasterFieldInfo extends Structure {
	/**
	 * Field Name.
	 */
	public WString pwsFieldName;
	/**
	 * Compression options for tile storage.
	 */
	public SMIR_CompressionOptions cCompressionOptions;
	/**
	 * Each band validity flag.
	 */
	public byte bValidFlagPerBand;
	/**
	 * Number of combine raster bands.
	 */
	public int nBandCount;
	/**
	 * Array of combine raster band details.
	 */
	public SMIR_CombineRasterBandInfo.ByReference pCombineRasterBandInfo;
	/**
	 * number of combine raster events.
	 */
	public int nEventCount;
	/**
	 * Array of combine raster event details.
	 */
	public SMIR_CombineRasterEventInfo.ByReference pCombineRasterEventInfo;
	public SMIR_CombineRasterFieldInfo() {
		super();
	}
	/**
	 * JNA lays out native memory in exactly this order, so it must match the native struct field
	 * for field; reordering or renaming a field here silently shifts every later offset.
	 */
	protected List<String> getFieldOrder(){
		return Arrays.asList("pwsFieldName","cCompressionOptions","bValidFlagPerBand","nBandCount","pCombineRasterBandInfo","nEventCount","pCombineRasterEventInfo");
	}
	/**
	 * @param pwsFieldName Field Name.<br>
	 * @param cCompressionOptions Compression options for tile storage.<br>
	 * @param bValidFlagPerBand Each band validity flag.<br>
	 * @param nBandCount Number of combine raster bands.<br>
	 * @param pCombineRasterBandInfo Array of combine raster band details.<br>
	 * @param nEventCount number of combine raster events.<br>
	 * @param pCombineRasterEventInfo Array of combine raster event details.
	 */
	public SMIR_CombineRasterFieldInfo(WString pwsFieldName, SMIR_CompressionOptions cCompressionOptions, byte bValidFlagPerBand, int nBandCount, SMIR_CombineRasterBandInfo.ByReference pCombineRasterBandInfo, int nEventCount, SMIR_CombineRasterEventInfo.ByReference pCombineRasterEventInfo) {
		super();
		this.pwsFieldName = pwsFieldName;
		this.cCompressionOptions = cCompressionOptions;
		this.bValidFlagPerBand = bValidFlagPerBand;
		this.nBandCount = nBandCount;
		// The band pointer is read by native code as an array of nBandCount entries, so the count
		// and the array have to be kept in step by the caller.
		this.pCombineRasterBandInfo = pCombineRasterBandInfo;
		this.nEventCount = nEventCount;
		// As with the bands, nEventCount gives the number of entries native code reads from this
		// event pointer.
		this.pCombineRasterEventInfo = pCombineRasterEventInfo;
	}
	/**
	 * Wraps memory already owned elsewhere, typically filled in by native code; fields are only
	 * read from it once read() is called.
	 */
	public SMIR_CombineRasterFieldInfo(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_CombineRasterFieldInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_CombineRasterFieldInfo implements Structure.ByValue {
		
	};
}
