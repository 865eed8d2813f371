package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  Line of Sight Point structure
 *
 */
public class SMIR_LineOfSightPoint extends Structure {
	/**   unit X every 0.05% */
	public double dX;
	/**   unit Y every 0.05% */
	public double dY;
	/**   elevation value at this point */
	public double dValue;
	/**   unit distance from source (meters unit: calculated using Haversine formula for accuracy over arcs */
	public double dDistance;
	/**   Which pixel side is hit / not hit ? */
	public int nPointStatus;
	/**  TRUE or FALSE 
	 C type : bool*/
	public byte bVisible;
	/**   Offset needed to win LOS */
	public double dOffsetRequired;

	public SMIR_LineOfSightPoint() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match the native struct; moving bVisible would change the padding and the
		// offset of dOffsetRequired.
		return Arrays.asList("dX", "dY", "dValue", "dDistance", "nPointStatus", "bVisible", "dOffsetRequired");
	}

	/**
	* @param dX (   unit X every 0.05%  )<br>
	* @param dY (   unit Y every 0.05%  )<br>
	* @param dValue (   elevation value at this point  )<br>
	* @param dDistance (   unit distance from source (meters unit: calculated using Haversine formula for accuracy over arcs)<br>
	* @param nPointStatus (   Which pixel side is hit / not hit ?  )<br>
	* @param bVisible ( TRUE or FALSE <br>
	* C type : bool<br>
	* @param dOffsetRequired (   Offset needed to win LOS  )<br>
	*/
	public SMIR_LineOfSightPoint(double dX, double dY, double dValue, double dDistance, int nPointStatus, byte bVisible, double dOffsetRequired) {
		this.dX = dX;
		this.dY = dY;
		this.dValue = dValue;
		this.dDistance = dDistance;
		this.nPointStatus = nPointStatus;
		this.bVisible = bVisible;
		this.dOffsetRequired = dOffsetRequired;
	}

	public SMIR_LineOfSightPoint(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LineOfSightPoint implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LineOfSightPoint implements Structure.ByValue {
		
	}
}
