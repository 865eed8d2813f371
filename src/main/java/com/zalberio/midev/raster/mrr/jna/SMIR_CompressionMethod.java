package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Compression method.
 */
public class SMIR_CompressionMethod extends Structure {
	/**
	 * Compression codec (one of the SM4RM_Compression_ enums).
	 */
	public int nCompressionCodec;
	/**
	 * Additional compression parameters (CompressionCodec dependent).
	 */
	public SMIR_VariantArray vCompressionParams;
	public SMIR_CompressionMethod() {
		super();
	}
	/**
	 * The codec comes before the variant array, and the native layout depends on that order.
	 */
	protected List<String> getFieldOrder(){
		return Arrays.asList("nCompressionCodec","vCompressionParams");
	}
	/**
	 * @param nCompressionCodec Compression codec (one of the SM4RM_Compression_ enums).<br>
	 * @param vCompressionParams Additional compression parameters (CompressionCodec dependent).
	 */
	public SMIR_CompressionMethod(int nCompressionCodec, SMIR_VariantArray vCompressionParams) {
		super();
		// The meaning of vCompressionParams depends on this codec, so the two are set together.
		this.nCompressionCodec = nCompressionCodec;
		this.vCompressionParams = vCompressionParams;
	}
	public SMIR_CompressionMethod(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_CompressionMethod implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_CompressionMethod implements Structure.ByValue {
		
	};
}
