/*
 * Mirrors a native record of two one-byte fields, two origin doubles, an int and four extent and
 * cell-size doubles, laid out by JNA in the order getFieldOrder gives. Values set in Java reach
 * native memory on write() or on the automatic write before a native call. The Pointer constructor
 * instead maps a native block that already exists.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Geometry extends Structure {
	public byte bAutoGridExtents;
	public byte bAutoGridCellSize;
	public double dOriginX;
	public double dOriginY;
	public int nExtentType;
	public double dExtentX;
	public double dExtentY;
	public double dCellSizeX;
	public double dCellSizeY;
	public SMIR_IMP_Geometry() {
		super();
	}
	/**
	 * Names must match the public fields exactly, and their order sets the offsets. With 8-byte
	 * double alignment the two bytes sit at offsets 0 and 1, and six padding bytes put dOriginX at
	 * 8. nExtentType lands at 24, and four more padding bytes push dExtentX to 32, for 64 bytes in
	 * all.
	 */
	protected List<String> getFieldOrder() {
		return Arrays.asList("bAutoGridExtents", "bAutoGridCellSize", "dOriginX", "dOriginY", "nExtentType", "dExtentX", "dExtentY", "dCellSizeX", "dCellSizeY");
	}
	public SMIR_IMP_Geometry(byte bAutoGridExtents, byte bAutoGridCellSize, double dOriginX, double dOriginY, int nExtentType, double dExtentX, double dExtentY, double dCellSizeX, double dCellSizeY) {
		super();
		this.bAutoGridExtents = bAutoGridExtents;
		this.bAutoGridCellSize = bAutoGridCellSize;
		this.dOriginX = dOriginX;
		this.dOriginY = dOriginY;
		this.nExtentType = nExtentType;
		this.dExtentX = dExtentX;
		this.dExtentY = dExtentY;
		this.dCellSizeX = dCellSizeX;
		this.dCellSizeY = dCellSizeY;
	}
	public SMIR_IMP_Geometry(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Geometry implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Geometry implements Structure.ByValue {
		
	};
}
