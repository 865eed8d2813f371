package com.zalberio.midev.raster.mrr.jna;

/**
 * Group type for raster properties
 */
public enum MIR_RasterProperty
{
	//!< Raster name exists only one on file.
	MIR_RasterName(0),
	//!< Raster coordinate system exists only one on file.
	MIR_RasterCoordinateSystem(1),
	//!< Raster colour exists only one on file.
	MIR_RasterColour(2),
	//!< Raster field name exists many on file marked by appropriate field index.
	MIR_FieldName(3),
	//!< Raster field metadata exists many on file marked by appropriate field index.
	MIR_FieldMetaData(4),
	//!< Raster field transform exists many on file marked by appropriate field index.
	MIR_FieldTransform(5),
	//!< Raster band name exists many on file marked by appropriate field and band indices.
	MIR_BandName(6),
	//!< Raster band metadata exists many on file marked by appropriate field and band indices.
	MIR_BandMetaData(7),
	//!< Raster band unit exists many on file marked by appropriate field and band indices.
	MIR_BandUnit(8),
	//!< Database table name exists for raster table on file.
	MIR_TableName(9),
	//!< Database table field name exists for raster table on file.
	MIR_TableFieldName(10),
	//!< Database table field type exists for raster table on file.
	MIR_TableFieldType(11),
	//!< Database table field metadata exists for raster table on file.
	MIR_TableFieldMetaData(12);
	
	/**
	 * Native code for the property group. Codes 0 to 2 occur once per file, 3 to 5 need a field
	 * index, 6 to 8 need field and band indices, and 9 to 12 refer to the raster table.
	 */
	private final int value;
	
	MIR_RasterProperty(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Any code outside 0 to 12 throws IllegalArgumentException.
	 */
	public static MIR_RasterProperty type(int value)
	{
		for (MIR_RasterProperty type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}

}
