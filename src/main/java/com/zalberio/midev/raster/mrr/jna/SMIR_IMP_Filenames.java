/*
 * Mirrors, through JNA, a native record of an int followed by an inline block of 1024
 * SMIR_IMP_FileName records. The nested ByReference and ByValue subclasses choose whether the
 * record is passed by pointer or by value when it appears in a native signature or inside another
 * structure.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Filenames extends Structure {
	public int nFileCount;
	/** Maximum of 1024 names. */
	public SMIR_IMP_FileName vFileName[] = new SMIR_IMP_FileName[1024];
	public SMIR_IMP_Filenames() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nFileCount", "vFileName");
	}
	public SMIR_IMP_Filenames(int nFileCount, SMIR_IMP_FileName vFileName[]) {
		super();
		this.nFileCount = nFileCount;
		// The replacement array must keep exactly 1024 elements because its length fixes the
		// native size, so a 10-element array throws here.
		if ((vFileName.length != this.vFileName.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.vFileName = vFileName;
	}
	public SMIR_IMP_Filenames(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Filenames implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Filenames implements Structure.ByValue {
		
	};
}
