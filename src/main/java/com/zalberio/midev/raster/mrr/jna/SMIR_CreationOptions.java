package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Various options available during creation of a file.
 */
public class SMIR_CreationOptions extends Structure {
	/**
	 * Control the compression type and level used.
	 */
	public SMIR_CompressionOptions compressionOptions;
	/**
	 * Set if predictive encoding is to be used when applicalble (ecw etc).
	 */
	public int predictiveEncoding;
	public SMIR_CreationOptions() {
		super();
	}
	/**
	 * The compression options are embedded by value, so their full size sits ahead of
	 * predictiveEncoding in memory.
	 */
	protected List<String> getFieldOrder(){
		return Arrays.asList("compressionOptions","predictiveEncoding");
	}
	/**
	 * @param compressionOptions Control the compression type and level used.<br>
	 * @param predictiveEncoding Set if predictive encoding is to be used when applicalble (ecw etc).
	 */
	public SMIR_CreationOptions(SMIR_CompressionOptions compressionOptions, int predictiveEncoding) {
		super();
		this.compressionOptions = compressionOptions;
		// Held as an int flag instead of a byte, so it takes four bytes in the layout.
		this.predictiveEncoding = predictiveEncoding;
	}
	public SMIR_CreationOptions(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_CreationOptions implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_CreationOptions implements Structure.ByValue {
		
	};
}
