package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * The SMIR_EventInfoState structure is used to hold the state relating to the edit of an Event.
 */
public class SMIR_EventInfoState extends Structure {
	/**
	 * The time of the last edit of the event data.
	 */
	public byte[] nTime = new byte[2];
	/**
	 * The type of the last edit performed on the event data.
	 */
	public byte[] nEditType = new byte[2];
	public SMIR_EventInfoState() {
		super();
	}
	protected List<String> getFieldOrder(){
		// Each member is a two-byte array, giving a 4-byte struct.
		return Arrays.asList("nTime","nEditType");
	}
	/**
	 * @param nTime The time of the last edit of the event data.<br>
	 * @param nEditType The type of the last edit performed on the event data.
	 */
	public SMIR_EventInfoState(byte nTime[],byte nEditType[]) {
		super();
		// A length other than 2 would change the struct size that native code expects, so it is
		// rejected.
		if ((nTime.length != this.nTime.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nTime = nTime;
		if ((nEditType.length != this.nEditType.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nEditType = nEditType;
	}
	public SMIR_EventInfoState(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_EventInfoState implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_EventInfoState implements Structure.ByValue {
		
	};
}
