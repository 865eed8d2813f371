package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

/**
*  Line of sight output definition structure
 *
 */
public class SMIR_LineOfSightOutputData extends Structure {
	/**  Count of items in the following array */
	public int nCount;
	/**   The actual lines of sight results are here. This is a array of "pointers of SMIR_LineOfSightPoint" so as to support compatibility with the language where the structure size(single dimensional array) is limited to 64K 
	 C type : SMIR_LineOfSightPoint** */
	public PointerByReference ppLineOfSightPoints;
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bEndPointVisible;

	public SMIR_LineOfSightOutputData() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct.
		return Arrays.asList("nCount", "ppLineOfSightPoints", "bEndPointVisible");
	}

	/**
	* @param nCount (Count of items in the following array)<br>
	* @param ppLineOfSightPoints (   The actual lines of sight results are here. This is a array of "pointers of SMIR_LineOfSightPoint" so as to support compatibility with the language where the structure size(single dimensional array) is limited to 64K  )<br>
	* @param bEndPointVisible ( TRUE or FALSE <br>
	* C type : bool<br>
	*/
	public SMIR_LineOfSightOutputData(int nCount, PointerByReference ppLineOfSightPoints, byte bEndPointVisible) {
		this.nCount = nCount;
		this.ppLineOfSightPoints = ppLineOfSightPoints;
		this.bEndPointVisible = bEndPointVisible;
	}

	public SMIR_LineOfSightOutputData(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LineOfSightOutputData implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LineOfSightOutputData implements Structure.ByValue {
		
	}
}
