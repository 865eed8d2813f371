/*
 * Reads an extended grid header from a DataInput: an 8-byte identifier, a header size, an unsigned
 * 16-bit version and a hillshade offset, skipping two bytes after the version and four at the end.
 */
package com.zalberio.midev.raster.migrid;

import java.io.DataInput;
import java.io.IOException;

/**
 * @hidden
 */
public final class ExtendedGridHeader
{
	String m_idString;
	int m_sizeHeaderEx;
	int m_version;
	int m_hillshadeOffset;

	ExtendedGridHeader(DataInput dataInput) throws IOException
	{
		byte[] idBytes = new byte[8];
		dataInput.readFully(idBytes);
		m_idString = new String(idBytes);
		m_sizeHeaderEx = dataInput.readInt();
		m_version = dataInput.readUnsignedShort();
		dataInput.skipBytes(2);
		m_hillshadeOffset = dataInput.readInt();
		dataInput.skipBytes(4);
	}
}
