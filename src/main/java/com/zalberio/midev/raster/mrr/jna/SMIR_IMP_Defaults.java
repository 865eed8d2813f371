/*
 * JNA mapping of default grid settings: a cell size, an extent given as minimum X and Y and then
 * maximum X and Y, and integer row and column counts.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Defaults extends Structure {

	public double dCellSize;
	public double dMinimumX;
	public double dMinimumY;
	public double dMaximumX;
	public double dMaximumY;
	public int nRows;
	public int nColumns;

	public SMIR_IMP_Defaults() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// The minima come first and the maxima after, and the constructor parameters follow the
		// same order; arguments passed in X-min, X-max order would put the maximum X into
		// dMinimumY.
		return Arrays.asList(new String[] { "dCellSize", "dMinimumX", "dMinimumY", "dMaximumX", "dMaximumY", "nRows", "nColumns" });
	}

	public SMIR_IMP_Defaults(double dCellSize,
			double dMinimumX,
			double dMinimumY,
			double dMaximumX,
			double dMaximumY,
			int nRows,
			int nColumns) {
		this.dCellSize = dCellSize;
		this.dMinimumX = dMinimumX;
		this.dMinimumY = dMinimumY;
		this.dMaximumX = dMaximumX;
		this.dMaximumY = dMaximumY;
		// The two ints follow five doubles, so under default alignment no padding is needed before
		// them.
		this.nRows = nRows;
		this.nColumns = nColumns;
	}

	public SMIR_IMP_Defaults(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Defaults implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_Defaults implements Structure.ByValue {
	}
}
