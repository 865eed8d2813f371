/*
 * Parses a DBF header from a file channel and keeps the record count, header size, record length,
 * columns and each column's byte offset within a record. read makes two positioned reads: the
 * 32-byte fixed part at offset 0, then the column descriptors at offset 32. Because both reads
 * give an offset, the channel's own position is not relied on. DBFReader uses the header size and
 * record length to locate records, and the offsets to locate fields.
 */
package com.zalberio.midev.dbf;

import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class DBFHeader
{
    private final int m_recordCount;
    private final int m_headerSize;
    private final int m_recordLength;

    private final List<DBFColumn> m_columnList;
    /**
     * Offset of each column from the start of a record, indexed from zero; byte 0 of a record is
     * the deletion flag, so the first column starts at 1.
     */
    private final int[] m_columnOffsets;

    private DBFHeader(final int recordCount,
            final int headerSize,
            final int recordLength,
            final List<DBFColumn> columnList,
            final int[] columnOffsets)
    {
        m_recordCount = recordCount;
        m_headerSize = headerSize;
        m_recordLength = recordLength;

        m_columnList = columnList;
        m_columnOffsets = columnOffsets;
    }

    public int getRecordCount()
    {
        return m_recordCount;
    }

    public List<DBFColumn> getColumnList()
    {
        return m_columnList;
    }

    int getHeaderSize()
    {
        return m_headerSize;
    }

    int getRecordLength()
    {
        return m_recordLength;
    }

    /**
     * The index is zero-based; an index outside the columns throws ArrayIndexOutOfBoundsException.
     */
    int getColumnOffset(int column)
    {
        return m_columnOffsets[column];
    }

    public static DBFHeader read(final IFileChannel fileChannel, final Charset charset)
    {
        // This bit reads in the fixed part of the header
        ByteBuffer buffer = ByteBuffer.allocate(32);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            fileChannel.read(buffer, 0L);
        }
        catch (final IOException e)
        {
            throw new InvalidDBFException(fileChannel.getFile(), e);
        }
        buffer.rewind();

        // Only version byte 3 is accepted; any other value throws UnsupportedDBFVersionException.
        final int version = buffer.get();
        if (version != 3)
        {
            throw new UnsupportedDBFVersionException(version);
        }

        IOUtilities.skipBytes(buffer, 3); // YYMMDD ignored
        // With little-endian order, the record count is the four-byte int at offset 4, and the
        // header size and record length are unsigned shorts at offsets 8 and 10.
        final int recordCount = buffer.getInt();
        final int headerSize = IOUtilities.readUnsignedShort(buffer);
        final int recordLength = IOUtilities.readUnsignedShort(buffer);
        IOUtilities.skipBytes(buffer, 20); // Reserved

        // A size below 32 would make the allocation for the variable part negative.
        if (headerSize < 32)
        {
            throw new InvalidDBFException(fileChannel.getFile(),
                    new IOException("Invalid DBF header size: " + headerSize));
        }

        // This bit reads in the variable part of the header
        buffer = ByteBuffer.allocate(headerSize - 32);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            fileChannel.read(buffer, 32L);
        }
        catch (final IOException e)
        {
            throw new InvalidDBFException(fileChannel.getFile(), e);
        }
        buffer.rewind();

        // 32-byte fixed header, 32 bytes per column descriptor, 1-byte terminator
        final int nColumns = (headerSize - 33) / 32;

        final int[] columnOffsets = new int[nColumns];
        int prevColumnLength = 0;

        final List<DBFColumn> columnList = new ArrayList<DBFColumn>(nColumns);
        for (int n = 0; n < nColumns; n++)
        {
            final DBFColumn column = DBFColumn.read(buffer, charset);
            // Each offset is the previous offset plus the previous column's width, so widths 10
            // and 8 give offsets 1 and 11.
            columnOffsets[n] = (n == 0 ? 1 : columnOffsets[n - 1] + prevColumnLength);
            columnList.add(column);
            prevColumnLength = column.getLength();
        }

        return new DBFHeader(recordCount, headerSize, recordLength, columnList, columnOffsets);
    }
}
