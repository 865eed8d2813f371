package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  Line of sight parameters structure
 *
 */
public class SMIR_LineOfSightParameters extends Structure {
	/**   Source View point */
	public SMIR_Viewpoint srcViewPoint;
	/**   Destination View Point */
	public SMIR_Viewpoint destViewPoint;
	/**  Either SMIR_PARAMETERUNIT_METRE, SMIR_PARAMETERUNIT_FOOT, SMIR_PARAMETERUNIT_ANGULAR
	    Used to determine how the terrain altitude values are scaled (from Raster Vertical Unit to Parameter Unit) one default) or the distance is scaled (from Parameter Unit to Raster Horizontal Unit). */
	public int nParameterUnits;
	/**
	 * Its meaning is not stated here; the value is passed through unchecked.
	 */
	public int nRasterVerticalUnits;
	/**  The distance Unit Code. (e.g. in English, 9002 for foot, 9003 for US survey foot, 9001 for metre)  */
	public int nDistanceUnitCode;
	/**  Either SMIR_EARTHCURVATURE_NONE, SMIR_EARTHCURVATURE_SPHERE, SMIR_EARTHCURVATURE_ELLIPSOID
	    The model of Earth curvature to be used.  */
	public int nEarthCurvatureModel;
	/**  Either SMIR_LINEOFSIGHTOUTPUT_NORMAL, SMIR_LINEOFSIGHTOUTPUT_SHORT, SMIR_LINEOFSIGHTOUTPUT_DYNAMIC
	    Used to determine how much information is return from details see SMIR_LineOfSightOutputData */
	public int nOutputType;
	/**   Number of samples from source view point to destination view point
	    Determined by the execution from the SMIR_GetLineOfSightParameters. This parameter is not honored when user initially request SMIR_LineOfSightParameters */
	public int nSampleCount;

	public SMIR_LineOfSightParameters() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Order must match native memory; the two inline viewpoints come first, and their size
		// fixes the offset of every int that follows.
		return Arrays.asList("srcViewPoint", "destViewPoint", "nParameterUnits", "nRasterVerticalUnits", "nDistanceUnitCode", "nEarthCurvatureModel", "nOutputType", "nSampleCount");
	}

	/**
	* @param srcViewPoint (   Source View point  )<br>
	* @param destViewPoint (   Destination View Point  )<br>
	* @param nParameterUnits ( Either SMIR_PARAMETERUNIT_METRE, SMIR_PARAMETERUNIT_FOOT, SMIR_PARAMETERUNIT_ANGULAR <br>
	*    Used to determine how the terrain altitude values are scaled (from Raster Vertical Unit to Parameter Unit) one default) or the distance is scaled (from Parameter Unit to Raster Horizontal Unit).)<br>
	* @param nDistanceUnitCode (The distance Unit Code. (e.g. in English, 9002 for foot, 9003 for US survey foot, 9001 for metre) )<br>
	* @param nEarthCurvatureModel ( Either SMIR_EARTHCURVATURE_NONE, SMIR_EARTHCURVATURE_SPHERE, SMIR_EARTHCURVATURE_ELLIPSOID <br>
	*    The model of Earth curvature to be used. )<br>
	* @param nOutputType ( Either SMIR_LINEOFSIGHTOUTPUT_NORMAL, SMIR_LINEOFSIGHTOUTPUT_SHORT, SMIR_LINEOFSIGHTOUTPUT_DYNAMIC <br>
	*    Used to determine how much information is return from details see SMIR_LineOfSightOutputData)<br>
	* @param nSampleCount (   Number of samples from source view point to destination view point   Determined by the execution from the SMIR_GetLineOfSightParameters. This parameter is not honored when user initially request SMIR_LineOfSightParameters)<br>
	*/
	public SMIR_LineOfSightParameters(SMIR_Viewpoint srcViewPoint, SMIR_Viewpoint destViewPoint, int nParameterUnits, int nRasterVerticalUnits, int nDistanceUnitCode, int nEarthCurvatureModel, int nOutputType, int nSampleCount) {
		this.srcViewPoint = srcViewPoint;
		this.destViewPoint = destViewPoint;
		// The unit constants are not checked here; any int is passed through.
		this.nParameterUnits = nParameterUnits;
		this.nRasterVerticalUnits = nRasterVerticalUnits;
		this.nDistanceUnitCode = nDistanceUnitCode;
		this.nEarthCurvatureModel = nEarthCurvatureModel;
		this.nOutputType = nOutputType;
		this.nSampleCount = nSampleCount;
	}

	public SMIR_LineOfSightParameters(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_LineOfSightParameters implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_LineOfSightParameters implements Structure.ByValue {
		
	}
}
