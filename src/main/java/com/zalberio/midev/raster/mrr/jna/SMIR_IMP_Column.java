/*
 * JNA mapping of one column description: an inline 1024-element wide-character name followed by an
 * integer data type; SMIR_IMP_ColumnInfo embeds an array of these.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Column extends Structure {

	public char[] sName = new char[1024];
	public int nDataType;

	public SMIR_IMP_Column() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "sName", "nDataType" });
	}

	public SMIR_IMP_Column(char[] sName,
			int nDataType) {
		// Only a 1024-length array keeps the inline layout intact; any other length throws before
		// either field is set.
		if (sName.length != this.sName.length)
			throw new IllegalArgumentException("Wrong array size !");
		this.sName = sName;
		this.nDataType = nDataType;
	}

	public SMIR_IMP_Column(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Column implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_Column implements Structure.ByValue {
	}
}
