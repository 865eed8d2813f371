package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Holds a two-byte state for each field property; every member has the same fixed size, giving a
 * 16-byte struct.
 */
public class SMIR_FieldInfoState extends Structure {
	/**
	 * The time and edit type of the last edit of the field data.
	 */
	public byte[] nType = new byte[2];
	/**
	 * The time and edit type of the last edit of the field properties.
	 */
	public byte[] nName = new byte[2];
	public byte[] nXMLMetaData = new byte[2];
	public byte[] nCompressionMethod = new byte[2];
	public byte[] nValidFlagPerBand = new byte[2];
	public byte[] nClassTable = new byte[2];
	public byte[] nRegistration = new byte[2];
	public byte[] nOverviewCellCoverage = new byte[2];
	public SMIR_FieldInfoState() {
		super();
	}
	protected List<String> getFieldOrder(){
		// The order here matches the matching members of SMIR_FieldInfo, and changing it would mix
		// up which state belongs to which property.
		return Arrays.asList("nType","nName","nXMLMetaData","nCompressionMethod","nValidFlagPerBand","nClassTable","nRegistration","nOverviewCellCoverage");
	}
	/**
	 * @param nType The time and edit type of the last edit of the field data.<br>
	 * @param nName The time and edit type of the last edit of the field properties.
	 */
	public SMIR_FieldInfoState(byte nType[],byte nName[],byte nXMLMetaData[],byte nCompressionMethod[],byte nValidFlagPerBand[],byte nClassTable[],byte nRegistration[],byte nOverviewCellCoverage[]) {
		super();
		// Each array must stay exactly two bytes long or the native layout would shift; the first
		// wrong one throws before the rest are set.
		if ((nType.length != this.nType.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nType = nType;
		if ((nName.length != this.nName.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nName = nName;
		if ((nXMLMetaData.length != this.nXMLMetaData.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nXMLMetaData = nXMLMetaData;
		if ((nCompressionMethod.length != this.nCompressionMethod.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nCompressionMethod = nCompressionMethod;
		if ((nValidFlagPerBand.length != this.nValidFlagPerBand.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nValidFlagPerBand = nValidFlagPerBand;
		if ((nClassTable.length != this.nClassTable.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nClassTable = nClassTable;
		if ((nRegistration.length != this.nRegistration.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nRegistration = nRegistration;
		if ((nOverviewCellCoverage.length != this.nOverviewCellCoverage.length))
			throw new java.lang.IllegalArgumentException("Wrong array size !");
		this.nOverviewCellCoverage = nOverviewCellCoverage;
	}
	public SMIR_FieldInfoState(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_FieldInfoState implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_FieldInfoState implements Structure.ByValue {
		
	};
}
