/*
 * Mirrors a native input-file record of ints, three inline wide-character buffers of 1024, 512 and
 * 1024 elements, a pointer to int, a single byte and an SMIR_IMP_Grouping field. Only the
 * no-argument and Pointer constructors exist, so fields are filled one by one.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_InputFile extends Structure {
	public int nType;
	public char sFile[] = new char[1024];
	public int nHeaderRows;
	public char sCoordinateSystem[] = new char[512];
	public char sSubFile[] = new char[1024];
	public int nXFieldIndex;
	public int nYFieldIndex;
	public int nDataFieldIndexes;
	/**
	 * Holds an address to one native int; nDataFieldIndexes is set separately, and nothing here
	 * links the two.
	 */
	public IntByReference pDataFieldIndexes;
	public byte cDelimiter;
	public SMIR_IMP_Grouping cGrouping;
	public SMIR_IMP_InputFile() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("nType", "sFile", "nHeaderRows", "sCoordinateSystem", "sSubFile", "nXFieldIndex", "nYFieldIndex", "nDataFieldIndexes", "pDataFieldIndexes", "cDelimiter", "cGrouping");
	}
	public SMIR_IMP_InputFile(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_InputFile implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_InputFile implements Structure.ByValue {
		
	};
}
