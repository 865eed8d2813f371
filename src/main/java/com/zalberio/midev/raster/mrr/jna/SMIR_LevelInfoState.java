package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Two 2-byte arrays held inline, four bytes in total.
 */
public class SMIR_LevelInfoState extends Structure {
	/**   Y resolution, X Resolution */
	public byte[/*2*/] nResolution = new byte[2];
	/**   Minimum X, MinimumY, MaximumX, MaximumY */
	public byte[/*2*/] nCellBBox = new byte[2];

	public SMIR_LevelInfoState() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("nResolution", "nCellBBox");
	}

	/**
	* @param nResolution (   Y resolution, X Resolution  ) Note: The size of <code>nResolution</code> must be 2<br>
	* @param nCellBBox (   Minimum X, MinimumY, MaximumX, MaximumY  ) Note: The size of <code>nCellBBox</code> must be 2<br>
	*/
	public SMIR_LevelInfoState(byte nResolution[], byte nCellBBox[]) {
		// Each array must be exactly 2 long to keep the 4-byte native layout.
		if (nResolution.length != this.nResolution.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			this.nResolution = nResolution;
		}
		if (nCellBBox.length != this.nCellBBox.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			this.nCellBBox = nCellBBox;
		}
	}

	public SMIR_LevelInfoState(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LevelInfoState implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LevelInfoState implements Structure.ByValue {
		
	}
}
