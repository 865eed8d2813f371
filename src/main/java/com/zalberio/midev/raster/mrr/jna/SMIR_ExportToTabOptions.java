package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Define the export options. These options determine how the file created differs from the original.
 */
public class SMIR_ExportToTabOptions extends Structure {
	/**
	 * NULL value. Any pixels that have this value will be skipped. Only used when WriteNulls = TRUE.
	 */
	public double dNullValue;
	/**
	 * TRUE to include NULL pixels in output.
	 */
	public byte bWriteNullCells;
	/**
	 * TRUE to include the colour image rather than the grey scale. Only possible if this is a colour file.
	 */
	public byte bOutputColor;
	/**
	 * TRUE to write the coordinates of the cells into the TAB file as a CSV file, FALSE for not.
	 */
	public byte bWriteCellXYCoordinates;
	/**
	 * TRUE to have the coordinates at the lower left corner of the cells, FALSE to have them at the centre of the cell.
	 */
	public byte bIsXYLLCorner;
	/**
	 * TRUE to autocreate a rectangle MIF with a line around the image, containing the scale and coordinate info.
	 */
	public byte bRectangleOutPut;
	/**
	 * TRUE if these values are configured.
	 */
	public byte bIsValid;
	public SMIR_ExportToTabOptions() {
		super();
	}
	protected List<String> getFieldOrder(){
		// The double comes first, followed by six single bytes packed together, and the struct is
		// padded at its end to the alignment of the double.
		return Arrays.asList("dNullValue","bWriteNullCells","bOutputColor","bWriteCellXYCoordinates","bIsXYLLCorner","bRectangleOutPut","bIsValid");
	}
	/**
	 * @param dNullValue NULL value. Any pixels that have this value will be skipped. Only used when WriteNulls = TRUE.<br>
	 * @param bWriteNullCells TRUE to include NULL pixels in output.<br>
	 * @param bOutputColor TRUE to include the colour image rather than the grey scale. Only possible if this is a colour file.<br>
	 * @param bWriteCellXYCoordinates TRUE to write the coordinates of the cells into the TAB file as a CSV file, FALSE for not.<br>
	 * @param bIsXYLLCorner TRUE to have the coordinates at the lower left corner of the cells, FALSE to have them at the centre of the cell.<br>
	 * @param bRectangleOutPut TRUE to autocreate a rectangle MIF with a line around the image, containing the scale and coordinate info.<br>
	 * @param bIsValid TRUE if these values are configured.
	 */
	public SMIR_ExportToTabOptions(double dNullValue, byte bWriteNullCells, byte bOutputColor, byte bWriteCellXYCoordinates, byte bIsXYLLCorner, byte bRectangleOutPut, byte bIsValid) {
		super();
		// Only used when bWriteNullCells is set; cells equal to this value are treated as NULL.
		this.dNullValue = dNullValue;
		this.bWriteNullCells = bWriteNullCells;
		// Only has an effect when the source is a colour file.
		this.bOutputColor = bOutputColor;
		this.bWriteCellXYCoordinates = bWriteCellXYCoordinates;
		// Selects the lower left corner when set, or the cell centre when clear; it only matters
		// if bWriteCellXYCoordinates is set.
		this.bIsXYLLCorner = bIsXYLLCorner;
		this.bRectangleOutPut = bRectangleOutPut;
		// The other values are treated as not configured unless this flag is set.
		this.bIsValid = bIsValid;
	}
	public SMIR_ExportToTabOptions(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_ExportToTabOptions implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_ExportToTabOptions implements Structure.ByValue {
		
	};
}
