package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  Custom column for point inspection. User can enter list custom column along with default null and no cell value
 *
 */
public class SMIR_PointInspCustomColInfo extends Structure {
	/**   Label of the band for which the value is returned */
	public char[/*256*/] szColName = new char[256];
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bDefaultNullVal;
	/**   Value when band cell has <code>NULL</code> value. Applicable only if <code>bDefaultNullVal</code> is FALSE. */
	public float fNullVal;
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bDefaultNoCellVal;
	/**   Value when band cell do no exist. Applicable only if bDefaultNoCellVal is FALSE. */
	public float fNoCellVal;

	public SMIR_PointInspCustomColInfo() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("szColName", "bDefaultNullVal", "fNullVal", "bDefaultNoCellVal", "fNoCellVal");
	}

	/**
	* @param szColName (   Label of the band for which the value is returned  ) Note: The size of <code>szColName</code> must be 256<br>
	* @param fNullVal ( Value when band cell has <code>NULL</code> value. Applicable only if <code>bDefaultNullVal</code> is FALSE. )<br>
	* @param fNoCellVal ( Value when band cell do no exist. Applicable only if bDefaultNoCellVal is FALSE. )<br>
	*/
	public SMIR_PointInspCustomColInfo(char szColName[], byte bDefaultNullVal, float fNullVal, byte bDefaultNoCellVal, float fNoCellVal) {
		// The name buffer must stay exactly 256 long so that the flags and floats keep their
		// native offsets.
		if (szColName.length != this.szColName.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			this.szColName = szColName;
		}
		this.bDefaultNullVal = bDefaultNullVal;
		// Read only when bDefaultNullVal is FALSE; fNoCellVal likewise depends on
		// bDefaultNoCellVal.
		this.fNullVal = fNullVal;
		this.bDefaultNoCellVal = bDefaultNoCellVal;
		this.fNoCellVal = fNoCellVal;
	}

	public SMIR_PointInspCustomColInfo(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_PointInspCustomColInfo implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_PointInspCustomColInfo implements Structure.ByValue {
		
	}
}
