package com.zalberio.midev.raster.mrr.jna;

/**
 * Maps each output mode to the int sent to native code; the numbers are part of the native
 * contract and must not be renumbered.
 */
public enum SMIR_PointInspOutputTABMode {
	/**   Create a new output tab with all the point inspection to be added as part of subsequent POINT_INSPECTION spec. */
	CREATE_OUTPUT_TAB(0), 
	/**   Open the output tab as input to add point inspection column. */
	EDIT_INPUT_TAB(1);

	private final int value;
	
	/**
	* @param value the native value of this mode<br>
	*/
	private SMIR_PointInspOutputTABMode(final int value) {
		this.value = value;
	}
	
	/**
	* Return the corresponding value of this enum.
	* @return the value.
	*/
	public int value() { return value; }
	
	/**
	* Return the corresponding enum of a given value.
	* @param i the int value of the enum
	* @return the matching enum constant.
	*/
	public static SMIR_PointInspOutputTABMode type(final int i) {
		// Linear scan over the constants, fine for two of them; an unknown native value throws
		// instead of returning null.
		for(SMIR_PointInspOutputTABMode type : SMIR_PointInspOutputTABMode.values()) {
			if(type.value() == i) {
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}}
