/*
 * Bundles preferences, input, output and geometry settings into one JNA structure. The four nested
 * structures are laid out inline, in the order getFieldOrder gives, to match the native parameter
 * block.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Parameters extends Structure {
	public SMIR_IMP_Preferences cPreferences;
	public SMIR_IMP_Input cInput;
	public SMIR_IMP_Output cOutput;
	public SMIR_IMP_Geometry cGeometry;

	public SMIR_IMP_Parameters() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("cPreferences", "cInput", "cOutput", "cGeometry");
	}

	public SMIR_IMP_Parameters(SMIR_IMP_Preferences cPreferences, SMIR_IMP_Input cInput,
			SMIR_IMP_Output cOutput, SMIR_IMP_Geometry cGeometry) {
		this.cPreferences = cPreferences;
		this.cInput = cInput;
		this.cOutput = cOutput;
		this.cGeometry = cGeometry;
	}

	public SMIR_IMP_Parameters(Pointer peer) {
		super(peer);
	}

	/**
	 * Makes JNA pass the structure as a pointer when it is used as a field or an argument.
	 */
	public static class ByReference extends SMIR_IMP_Parameters implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_IMP_Parameters implements Structure.ByValue {
		
	}
}
