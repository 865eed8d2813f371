package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The state of an Event.
 */
abstract public class SMIR_EventInfo extends Structure {
	/**
	 * The type of edit that was made to band.
	 */
	public int nEditType;
	/**
	 * The edit type and time of the last edit of the event data.
	 */
	public SMIR_EventInfoState DataState;
	public SMIR_EventInfo() {
		super();
	}
	protected List<String> getFieldOrder(){
		// DataState is a nested struct embedded inline after the int, and is not a pointer.
		return Arrays.asList("nEditType","DataState");
	}
	/**
	 * @param nEditType The type of edit that was made to band.<br>
	 * @param DataState The edit type and time of the last edit of the event data.
	 */
	public SMIR_EventInfo(int nEditType, SMIR_EventInfoState DataState) {
		super();
		this.nEditType = nEditType;
		this.DataState = DataState;
	}
	public SMIR_EventInfo(Pointer peer) {
		super(peer);
	}
	public static abstract class ByReference extends SMIR_EventInfo implements Structure.ByReference {
		
	};
	public static abstract class ByValue extends SMIR_EventInfo implements Structure.ByValue {
		
	};
}
