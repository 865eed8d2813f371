/*
 * Parses the fixed-layout main header of a grid file in stored order: identifier, cell value
 * range, bounding rectangle, dimensions, format and compression codes, null colour, a table of 255
 * inflection slots and a 256-byte coordinate system string. Most values go into fields inherited
 * from GridHeader, and format, compression and hillshade offset stay here. The stream is left
 * directly after the header, where the producer reads the strip index or the raw cells next.
 */
package com.zalberio.midev.raster.migrid;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.grid.core.GridHeader;
import com.zalberio.midev.grid.core.InflectionTable;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.DataInput;
import java.io.IOException;

/**
 * @hidden
 */
class MIGridHeader extends GridHeader
{
	private static final int IDSTRINGSIZE = 8;
	private static final int MAX_INFLECTIONS = 255;
	private static final int COORDSYSSIZE = 256;

	static final short RAW = 1;
	static final short PCXISH = 2;
	static final short SCALEDPCXISH = 3;

	static final short LONG = 1;
	static final short DOUBLE = 2;

	private final int m_format;
	private final int m_compression;
	private final short m_numInflections;
	private final int m_nullIsTransparent;
	private int m_hillshadeOffset;
  
	public MIGridHeader(DataInput dataInput) throws IOException
	{
		byte[] stringBytes = new byte[IDSTRINGSIZE];
		dataInput.readFully(stringBytes);
		String idString = new String(stringBytes);

    m_minCellValue = dataInput.readDouble();
    m_maxCellValue = dataInput.readDouble();

    m_boundingRect = new DoubleRect(dataInput.readDouble(),dataInput.readDouble(),dataInput.readDouble(),
                                    dataInput.readDouble());
		
		m_columns = dataInput.readInt();
		m_rows = dataInput.readInt();
		// Negative sizes are rejected because the producer uses them as array lengths and in
		// offset arithmetic.
		if (m_columns < 0 || m_rows < 0)
		{
			throw new IOException("Invalid grid dimensions: " + m_columns + " x " + m_rows);
		}
		dataInput.readInt(); // planes
		m_format = dataInput.readUnsignedShort();
		m_compression = dataInput.readUnsignedShort();
		dataInput.readUnsignedShort(); // blocksize
		m_numInflections = dataInput.readShort();
		// Bounding the count to 0..255 keeps the inflection array within the slots stored in the
		// table.
		if (m_numInflections < 0 || m_numInflections > MAX_INFLECTIONS)
		{
			throw new IOException("Invalid number of inflections: " + m_numInflections);
		}
		m_nullIsTransparent = dataInput.readUnsignedByte();
		int nullColorRed = dataInput.readUnsignedByte();
		int nullColorGreen = dataInput.readUnsignedByte();
		int nullColorBlue = dataInput.readUnsignedByte();
		// A flag of 1 stores a null colour reference, which the producer turns into a fully
		// transparent pixel; any other value keeps the stored RGB.
		if(m_nullIsTransparent == 1)
		{
			m_nullColor = null;
		}
    else
    {
      m_nullColor = new Color(nullColorRed, nullColorGreen, nullColorBlue);
    }

    Inflection[] m_inflectionList = new Inflection[m_numInflections];

		// All 255 slots are read whatever the count, so the stream always ends past the whole
		// table; each slot is 16 bytes (8-byte value, three colour bytes, five more bytes) and
		// only the first m_numInflections slots become Inflection objects.
		for(int i = 0; i < MAX_INFLECTIONS; i++)
		{
			double value = dataInput.readDouble();
			int red = dataInput.readUnsignedByte();
			int green = dataInput.readUnsignedByte();
			int blue = dataInput.readUnsignedByte();
			if (i < m_numInflections)
			{
        m_inflectionList[i] = new Inflection(new InflectionValue(value),
            new Color(red, green, blue), null);

			}
			// Slot 0 spends its five extra bytes on one skipped byte and the hillshade offset, and
			// every other slot's five bytes are skipped.
			if(i == 0)
			{
				dataInput.skipBytes(1);
				m_hillshadeOffset = dataInput.readInt();
			}
      else
      {
        dataInput.skipBytes(5);
			}
		}
	
    m_inflectionTable = new InflectionTable(m_inflectionList);

    byte[] cSysBytes = new byte[COORDSYSSIZE];
		dataInput.readFully(cSysBytes);
		String mapBasicString = new String(cSysBytes);

		// The MapBasic text is everything before the first NUL byte of the 256-byte field.
		int nulIndex = mapBasicString.indexOf(0);
		m_coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(mapBasicString.substring(0, nulIndex));
	}
	public boolean isIndexed()
	{
		// Every compression code other than RAW is stored as run-length strips located through a
		// GridIndex.
		return (m_compression != RAW);
	}
	public boolean isHillshade()
	{
		// An offset of 0 means the file holds no hillshade data.
		return (m_hillshadeOffset != 0);
	}
	public int getCompression()
	{
		return m_compression;
	}
	public int getFormat()
	{
		return m_format;
	}
	public int getHillshadeOffset()
	{
		return m_hillshadeOffset;
	}
	public int getNumberOfInflections()
	{
		return m_inflectionTable.size();
	}
}
