package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Describes one resolution level: its cell bounding box as 64-bit values plus a nested state
 * structure.
 */
public class SMIR_LevelInfo extends Structure {
	/**   resolution */
	public int nResolution;
	/**   Minimum x of BBOX of the resolution */
	public long nCellBBoxXMin;
	/**   Minimum y of BBOX of the resolution */
	public long nCellBBoxYMin;
	/**   Maximum x of BBOX of the resolution */
	public long nCellBBoxXMax;
	/**   Maximum y of BBOX of the resolution */
	public long nCellBBoxYMax;
	/**   state of data (sparse, IsData or IsNoData) */
	public SMIR_LevelInfoState DataState;

	public SMIR_LevelInfo() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match native memory; DataState is embedded inline after the four 64-bit
		// bounds.
		return Arrays.asList("nResolution", "nCellBBoxXMin", "nCellBBoxYMin", "nCellBBoxXMax", "nCellBBoxYMax", "DataState");
	}

	/**
	* @param nResolution (   resolution  )<br>
	* @param nCellBBoxXMin (   Minimum x of BBOX of the resolution  )<br>
	* @param nCellBBoxYMin (   Minimum y of BBOX of the resolution  )<br>
	* @param nCellBBoxXMax (   Maximum x of BBOX of the resolution  )<br>
	* @param nCellBBoxYMax (   Maximum y of BBOX of the resolution  )<br>
	* @param DataState (   state of data (sparse, IsData or IsNoData)  )<br>
	*/
	public SMIR_LevelInfo(int nResolution, long nCellBBoxXMin, long nCellBBoxYMin, long nCellBBoxXMax, long nCellBBoxYMax, SMIR_LevelInfoState DataState) {
		this.nResolution = nResolution;
		this.nCellBBoxXMin = nCellBBoxXMin;
		this.nCellBBoxYMin = nCellBBoxYMin;
		this.nCellBBoxXMax = nCellBBoxXMax;
		this.nCellBBoxYMax = nCellBBoxYMax;
		// DataState is held inline, so a null here leaves JNA to allocate a default-filled
		// instance when writing.
		this.DataState = DataState;
	}

	public SMIR_LevelInfo(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LevelInfo implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LevelInfo implements Structure.ByValue {
		
	}
}
