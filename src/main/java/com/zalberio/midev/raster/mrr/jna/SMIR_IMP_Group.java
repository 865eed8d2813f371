/*
 * Mirrors a native record of an inline 1024-element character buffer followed by an int; JNA maps
 * each Java char to the platform wchar_t.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Group extends Structure {
	public char sItem[] = new char[1024];
	public int nCount;
	public SMIR_IMP_Group() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("sItem", "nCount");
	}
	public SMIR_IMP_Group(char sItem[], int nCount) {
		super();
		// sItem must stay exactly 1024 elements, which is 2048 bytes where wchar_t is two bytes
		// and 4096 where it is four; any other length throws.
		if ((sItem.length != this.sItem.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.sItem = sItem;
		this.nCount = nCount;
	}
	public SMIR_IMP_Group(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Group implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Group implements Structure.ByValue {
		
	};
}
