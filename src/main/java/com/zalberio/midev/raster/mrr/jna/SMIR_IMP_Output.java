/*
 * Mirrors a native output record of three inline wide-character buffers of 1024, 64 and 512
 * elements, two one-byte fields, an int and a pointer to int. The all-fields constructor checks
 * the three buffer lengths in argument order and stops at the first mismatch. A wrong sDriverId
 * therefore throws after sFile is already stored, and the half-built instance is never returned.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Output extends Structure {
	public char sFile[] = new char[1024];
	public char sDriverId[] = new char[64];
	public byte bAutoDataType;
	public int nDataTypes;
	/**
	 * Only an address to one native int is stored; nDataTypes is set separately and is not checked
	 * against it.
	 */
	public IntByReference pDataTypes;
	public char sCoordinateSystem[] = new char[512];
	public byte bAllowMultiBand;
	public SMIR_IMP_Output() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("sFile", "sDriverId", "bAutoDataType", "nDataTypes", "pDataTypes", "sCoordinateSystem", "bAllowMultiBand");
	}
	public SMIR_IMP_Output(char sFile[], char sDriverId[], byte bAutoDataType, int nDataTypes, IntByReference pDataTypes, char sCoordinateSystem[], byte bAllowMultiBand) {
		super();
		if ((sFile.length != this.sFile.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.sFile = sFile;
		if ((sDriverId.length != this.sDriverId.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.sDriverId = sDriverId;
		this.bAutoDataType = bAutoDataType;
		this.nDataTypes = nDataTypes;
		this.pDataTypes = pDataTypes;
		if ((sCoordinateSystem.length != this.sCoordinateSystem.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.sCoordinateSystem = sCoordinateSystem;
		this.bAllowMultiBand = bAllowMultiBand;
	}
	public SMIR_IMP_Output(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Output implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Output implements Structure.ByValue {
		
	};
}
