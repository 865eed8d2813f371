/*
 * Reads the strip index of a compressed grid in stored order: strip count and rows per strip as
 * unsigned shorts, four skipped bytes, then one offset and size int pair per strip. The producer
 * maps a row y to strip y / getRowsPerStrip() and asks getIndexEntry for that strip's location and
 * length.
 */
package com.zalberio.midev.raster.migrid;

import java.io.DataInput;
import java.io.IOException;

/**
 * @hidden
 */
class GridIndex
{
	private final int m_rowsPerStrip;
	private final IndexEntry[] m_indexEntries;

	public GridIndex(DataInput dataInput) throws IOException
	{
		int	numStrips = dataInput.readUnsignedShort();
		m_rowsPerStrip = dataInput.readUnsignedShort();

		dataInput.skipBytes(4);
		m_indexEntries = new IndexEntry[numStrips];

		for (int i = 0; i < numStrips; i++)
		{
		  m_indexEntries[i] = new IndexEntry(dataInput);
		}
	}
	public int getRowsPerStrip()
	{
		return m_rowsPerStrip;
	}
	public IndexEntry getIndexEntry(int index)
	{
		return m_indexEntries[index];
	}

	static class IndexEntry
	{
		private final int m_offset;
		private final int m_size;

		private IndexEntry(DataInput dataInput) throws IOException
		{
			m_offset = dataInput.readInt();
			m_size = dataInput.readInt();
		}
		int getOffset()
		{
			return m_offset;
		}
		int getSize()
		{
			return m_size;
		}
	}
}
