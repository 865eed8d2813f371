package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Define compressions optioins 
 */
public class SMIR_CompressionOptions extends Structure {
	/**
	 * TRUE if these values are set.
	 */
	public byte bIsValid;
	/**
	 * Compression type.
	 */
	public int nCompressionType;
	/**
	 * Qualification Level.
	 */
	public int nCompressionLevel;
	public SMIR_CompressionOptions() {
		super();
	}
	/**
	 * bIsValid is a single byte ahead of two ints, so JNA inserts padding after it to align
	 * nCompressionType the same way the native compiler does.
	 */
	protected List<String> getFieldOrder(){
		return Arrays.asList("bIsValid","nCompressionType","nCompressionLevel");
	}
	/**
	 * @param bIsValid TRUE if these values are set.<br>
	 * @param nCompressionType Compression type.<br>
	 * @param nCompressionLevel Qualification Level.
	 */
	public SMIR_CompressionOptions(byte bIsValid, int nCompressionType, int nCompressionLevel) {
		super();
		// Unless this flag is set, the type and level are treated as unset.
		this.bIsValid = bIsValid;
		this.nCompressionType = nCompressionType;
		this.nCompressionLevel = nCompressionLevel;
	}
	public SMIR_CompressionOptions(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_CompressionOptions implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_CompressionOptions implements Structure.ByValue {
		
	};
}
