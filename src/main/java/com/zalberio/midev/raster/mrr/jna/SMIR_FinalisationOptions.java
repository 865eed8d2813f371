/*
 * Native options structure with no fields, so getFieldOrder returns an empty list. Being abstract,
 * it and its ByReference and ByValue variants must be subclassed before an instance can exist.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Options used when finalising a file; has no fields.
 */
abstract public class SMIR_FinalisationOptions extends Structure {
	public SMIR_FinalisationOptions() {
		super();
	}
	protected List<String> getFieldOrder(){
		return Arrays.asList();
	}
	public SMIR_FinalisationOptions(Pointer peer) {
		super(peer);
	}
	public static abstract class ByReference extends SMIR_FinalisationOptions implements Structure.ByReference {
		
	};
	public static abstract class ByValue extends SMIR_FinalisationOptions implements Structure.ByValue {
		
	};
}
