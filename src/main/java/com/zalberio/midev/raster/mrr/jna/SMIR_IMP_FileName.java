/*
 * JNA mapping of a single file name, held as an inline 1024-element wide-character array that
 * makes up the whole native structure.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_FileName extends Structure {

	public char[] sFileName = new char[1024];

	public SMIR_IMP_FileName() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "sFileName" });
	}

	public SMIR_IMP_FileName(char[] sFileName) {
		// A length other than 1024 would change the structure size, so it throws; an accepted
		// array is kept by reference, not copied.
		if (sFileName.length != this.sFileName.length)
			throw new IllegalArgumentException("Wrong array size !");
		this.sFileName = sFileName;
	}

	public SMIR_IMP_FileName(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_FileName implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_FileName implements Structure.ByValue {
	}
}
