package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Native preferences block; the layout is a bool byte, a 64-bit cache size and a fixed
 * 1024-element character buffer.
 */
public class SMIR_IMP_Preferences extends Structure {
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bAutoCacheSize;
	/**    Specified in bytes */
	public long nTotalCache;
	/**   Custom temporary directory */
	public char[/*1024*/] sTempDir = new char[1024];

	public SMIR_IMP_Preferences() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct; sTempDir is inlined as 1024 chars, not held through
		// a pointer.
		return Arrays.asList("bAutoCacheSize", "nTotalCache", "sTempDir");
	}

	/**
	* @param bAutoCacheSize ( TRUE or FALSE  <br>
	* C type : bool<br>
	* @param nTotalCache (  Specified in bytes   )<br>
	* @param sTempDir (  Custom temporary directory  ) Note: The size of <code>sTempDir</code> must be 1024
	*/
	public SMIR_IMP_Preferences(byte bAutoCacheSize, long nTotalCache, char sTempDir[]) {
		this.bAutoCacheSize = bAutoCacheSize;
		this.nTotalCache = nTotalCache;
		// A fixed-size inline array must keep its declared length, or the native layout would
		// shift; for example, a 512-element array is rejected here.
		if (sTempDir.length != this.sTempDir.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			// The caller's array is stored rather than copied, so later changes to it show up on
			// the next write to native memory.
			this.sTempDir = sTempDir;
		}
	}

	public SMIR_IMP_Preferences(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Preferences implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_IMP_Preferences implements Structure.ByValue {
		
	}
}
