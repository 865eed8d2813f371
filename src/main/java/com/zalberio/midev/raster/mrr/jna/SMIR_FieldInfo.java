package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Full description of one raster field; the large inline char arrays make it a big struct, so it
 * is mostly filled by native code through the Pointer constructor.
 */
public class SMIR_FieldInfo extends Structure {
	/**
	 * Field type (one of the <c>SM4RM_FieldType_ </c>).
	 */
	public int nType;
	/**
	 * Field name. Must not be empty.
	 */
	public char sName[] = new char[256];
	/**
	 * XML meta data. may be empty.
	 */
	public char sXMLMetaData[] = new char[4096];
	/**
	 * Data compression method(s).
	 */
	public SMIR_CompressionMethod cCompressionMethod;
	/**
	 * Each band validity flag.
	 */
	public byte bValidFlagPerBand;
	/**
	 * Class table information.
	 */
	public SMIR_ClassTableInfo cClassTable;
	/**
	 * Horizontal tile origin (in raster coordinate system units).
	 */
	public SMIR_RealNumber cTileOriginX;
	/**
	 * Vertical tile origin (in raster coordinate system units).
	 */
	public SMIR_RealNumber cTileOriginY;
	/**
	 * Horizontal cell size (in raster coordinate system units).
	 */
	public SMIR_RealNumber cCellSizeX;
	/**
	 * Vertical cell size (in raster coordinate system units).
	 */
	public SMIR_RealNumber cCellSizeY;
	/**
	 * The time and edit type of the last edit of the field data.
	 */
	public SMIR_FieldInfoState DataState;
	/**
	 * The minimum x cell value.
	 */
	public long nCellBBoxXMin;
	/**
	 * The minimum y cell value.
	 */
	public long nCellBBoxYMin;
	/**
	 * The maximum x cell value.
	 */
	public long nCellBBoxXMax;
	/**
	 * The maximum y cell value.
	 */
	public long nCellBBoxYMax;
	/**
	 * The minimum x value.
	 */
	public double dCoordBBoxXMin;
	/**
	 * The minimum y value.
	 */
	public double dCoordBBoxYMin;
	/**
	 * The maximum x value.
	 */
	public double dCoordBBoxXMax;
	/**
	 * The maximum y value.
	 */
	public double dCoordBBoxYMax;
	/**
	 * The x cell number at the origin (can be negative).
	 */
	public long nCellAtGridOriginX;
	/**
	 * The y cell number at the origin (can be negative).
	 */
	public long nCellAtGridOriginY;
	/**
	 * The width of the field.
	 */
	public long nGridSizeX;
	/**
	 * The height of the field.
	 */
	public long nGridSizeY;
	/**
	 * The percentage coverage of any overview images.
	 */
	public int nOverviewCellCoverage;
	public SMIR_FieldInfo() {
		super();
	}
	protected List<String> getFieldOrder(){
		// The long members are 64-bit in Java and must match 64-bit native integers, or every
		// offset after nCellBBoxXMin would shift.
		return Arrays.asList("nType","sName","sXMLMetaData","cCompressionMethod","bValidFlagPerBand","cClassTable","cTileOriginX","cTileOriginY","cCellSizeX","cCellSizeY","DataState","nCellBBoxXMin","nCellBBoxYMin","nCellBBoxXMax","nCellBBoxYMax","dCoordBBoxXMin","dCoordBBoxYMin","dCoordBBoxXMax","dCoordBBoxYMax","nCellAtGridOriginX","nCellAtGridOriginY","nGridSizeX","nGridSizeY","nOverviewCellCoverage");
	}
	/**
	 * Fields are read from native memory only once read() is called on this instance.
	 */
	public SMIR_FieldInfo(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_FieldInfo implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_FieldInfo implements Structure.ByValue {
		
	};
}
