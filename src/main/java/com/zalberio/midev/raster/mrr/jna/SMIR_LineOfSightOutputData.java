package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  Line of sight output definition structure
 *
 */
public class SMIR_LineOfSightOutputData extends Structure {
	/**  Count of items in the following array */
	public int nCount;
	/**   The actual lines of sight results are here. This is a array of "pointers of SMIR_LineOfSightPoint" so as to support compatibility with the language where the structure size(single dimensional array) is limited to 64K */
	public SMIR_LineOfSightPoint.ByReference ppLineOfSightPoints[];
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bEndPointVisible;

	public SMIR_LineOfSightOutputData() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct; with a null array JNA cannot lay out this structure
		// until the array is given a size.
		return Arrays.asList("nCount", "ppLineOfSightPoints", "bEndPointVisible");
	}

	/**
	* @param nCount (Count of items in the following array)<br>
	* @param ppLineOfSightPoints (   The actual lines of sight results are here. This is a array of "pointers of SMIR_LineOfSightPoint" so as to support compatibility with the language where the structure size(single dimensional array) is limited to 64K  )<br>
	* @param bEndPointVisible ( TRUE or FALSE <br>
	* C type : bool<br>
	*/
	public SMIR_LineOfSightOutputData(int nCount, SMIR_LineOfSightPoint.ByReference ppLineOfSightPoints[], byte bEndPointVisible) {
		this.nCount = nCount;
		// Compares against the field's current array when one is present; a null field takes
		// the given array as is.
		if (this.ppLineOfSightPoints != null && ppLineOfSightPoints.length != this.ppLineOfSightPoints.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			this.ppLineOfSightPoints = ppLineOfSightPoints;
		}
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
