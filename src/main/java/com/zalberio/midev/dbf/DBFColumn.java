/*
 * Holds one column descriptor from a DBF header: its name, type, field width in bytes and decimal
 * count. read parses a 32-byte descriptor from the buffer's current position. The width it reads
 * sets both the column offsets computed in DBFHeader and how many bytes DBFAttributeReader
 * consumes for the field.
 */
package com.zalberio.midev.dbf;

import com.zalberio.midev.io.IOUtilities;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class DBFColumn
{
    private final String m_name;
    private final DBFColumnType m_type;
    private final int m_length;
    private final int m_decimalCount;

    private DBFColumn(final String name, final DBFColumnType type, final int length, final int decimalCount)
    {
        m_name = name;
        m_type = type;
        m_length = length;
        m_decimalCount = decimalCount;
    }

    public String getName()
    {
        return m_name;
    }

    public DBFColumnType getType()
    {
        return m_type;
    }

    public int getLength()
    {
        return m_length;
    }

    public int getDecimalCount()
    {
        return m_decimalCount;
    }

    public static DBFColumn read(ByteBuffer buffer, Charset charset)
    {
        final String name = DBFUtilities.readDBFString(buffer, 11, charset);
        // An unrecognised type byte throws InvalidColumnTypeException.
        final DBFColumnType type = DBFColumnType.valueOf(buffer.get());
        IOUtilities.skipBytes(buffer, 4);
        // Width and decimal count are unsigned bytes, so each lies in 0 to 255; the 11 + 1 + 4 + 1
        // + 1 + 14 bytes read and skipped total exactly 32.
        final int length = IOUtilities.readUnsignedByte(buffer);
        final int decimalCount = IOUtilities.readUnsignedByte(buffer);
        IOUtilities.skipBytes(buffer, 14);

        return new DBFColumn(name, type, length, decimalCount);
    }
}
