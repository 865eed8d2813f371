/*
 * Mirrors a native record of an int and a pointer to SMIR_IMP_Group, so the group data lives
 * outside this structure instead of inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Groups extends Structure {
	public int nCount;
	/**
	 * JNA writes only the address of the referenced structure here, and nothing in this class ties
	 * nCount to how many records sit at that address.
	 */
	public SMIR_IMP_Group.ByReference pvGroups;
	public SMIR_IMP_Groups() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nCount", "pvGroups");
	}
	public SMIR_IMP_Groups(int nCount, SMIR_IMP_Group.ByReference pvGroups) {
		super();
		this.nCount = nCount;
		this.pvGroups = pvGroups;
	}
	public SMIR_IMP_Groups(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Groups implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Groups implements Structure.ByValue {
		
	};
}
