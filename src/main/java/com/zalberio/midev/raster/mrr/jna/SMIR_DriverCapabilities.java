package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Definition of capabilities of Driver.
 */
abstract public class SMIR_DriverCapabilities extends Structure {
	/**
	 * Unique identifier of the driver.
	 */
	public byte[] sUniqueID = new byte[256];
	/**
	 * Strength of the Identification routine.
	 */
	public int nIdentificationStrength;
	/**
	 * The name of the driver.
	 */
	public char[] sName = new char[256];
	/**
	 * Description of the driver use.
	 */
	public char[] sDescription = new char[256];
	/**
	 * The extension that the driver usually operates on (no period).
	 */
	public char[] sExtension = new char[32];
	/**
	 * The list of all supported extensions (comma separated).
	 */
	public char[] sExtensionList = new char[256];
	public SMIR_DriverCapabilities() {
		super();
	}
	protected List<String> getFieldOrder(){
		// The fixed array lengths set the struct size; a char array maps to the native wide char,
		// so its byte size follows the platform wchar_t.
		return Arrays.asList("sUniqueID","nIdentificationStrength","sName","sDescription","sExtension","sExtensionList");
	}
	/**
	 * @param sUniqueID Unique identifier of the driver.<br>
	 * @param nIdentificationStrength Strength of the Identification routine.<br>
	 * @param sName The name of the driver.<br>
	 * @param sDescription Description of the driver use.<br>
	 * @param sExtension The extension that the driver usually operates on (no period).<br>
	 * @param sExtensionList The list of all supported extensions (comma separated).
	 */
	public SMIR_DriverCapabilities(byte sUniqueID[],int nIdentificationStrength,char sName[],char sDescription[],char sExtension[],char sExtensionList[]) {
		super();
		// JNA reads the size from the array length, so a replacement array of a different length
		// would break the layout; each argument is checked before it is stored.
		if ((sUniqueID.length != this.sUniqueID.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		// The caller's array is stored by reference and not copied, so later edits to it change
		// this struct.
		this.sUniqueID = sUniqueID;
		this.nIdentificationStrength = nIdentificationStrength;
		if ((sName.length != this.sName.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.sName = sName;
		if ((sDescription.length != this.sDescription.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.sDescription = sDescription;
		if ((sExtension.length != this.sExtension.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.sExtension = sExtension;
		if ((sExtensionList.length != this.sExtensionList.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.sExtensionList = sExtensionList;
	}
	public SMIR_DriverCapabilities(Pointer peer) {
		super(peer);
	}
	/**
	 * Abstract, like the outer class, so a concrete subclass is needed before one can be passed to
	 * native code.
	 */
	public static abstract class ByReference extends SMIR_DriverCapabilities implements Structure.ByReference {
		
	};
	public static abstract class ByValue extends SMIR_DriverCapabilities implements Structure.ByValue {
		
	};
}
