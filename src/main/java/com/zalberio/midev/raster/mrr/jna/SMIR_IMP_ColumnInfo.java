/*
 * JNA mapping of a column list: a count followed by an inline array of 1024 SMIR_IMP_Column
 * records, so its native size is fixed whatever the count holds.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_ColumnInfo extends Structure {

	public int nColumnCount;
	/**
	 * JNA lays out a Structure array field as consecutive structures, not as pointers, and the
	 * array length sets how many there are.
	 */
	public SMIR_IMP_Column[] vColumns = new SMIR_IMP_Column[1024];

	public SMIR_IMP_ColumnInfo() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nColumnCount", "vColumns" });
	}

	public SMIR_IMP_ColumnInfo(int nColumnCount,
			SMIR_IMP_Column[] vColumns) {
		this.nColumnCount = nColumnCount;
		// The count is stored as given and is not compared with the array; only the array's length
		// must be 1024.
		if (vColumns.length != this.vColumns.length) {
			throw new IllegalArgumentException("Wrong array size !");
		}
		this.vColumns = vColumns;
	}

	public SMIR_IMP_ColumnInfo(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_ColumnInfo implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_ColumnInfo implements Structure.ByValue {
	}
}
