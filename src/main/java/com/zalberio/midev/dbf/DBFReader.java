/*
 * Gives random access to the records of a DBF file through one direct buffer sized to the record
 * length. isDeleted and getValue both call loadRecord, which rereads the buffer only when a
 * different record is asked for, so several fields from one record cost a single channel read.
 * Records and columns are both numbered from 1.
 */
package com.zalberio.midev.dbf;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public final class DBFReader implements Closeable
{
    private static final int DELETED_RECORD = 42; // ASCII '*'

    private final DBFHeader m_header;
    private final IFileChannel m_fileChannel;

    private final ByteBuffer m_buf;
    private final Charset m_charset;

    /**
     * The value -1 never matches a record number from 1 up, so the first request always loads.
     */
    private int m_curRecord = -1;

    public DBFReader(final IFileChannel fileChannel, final Charset charset)
    {
        this(fileChannel, DBFHeader.read(fileChannel, charset), charset);
    }

    public DBFReader(final IFileChannel fileChannel, final DBFHeader header,
            final Charset charset)
    {
        m_header = header;
        m_fileChannel = fileChannel;
        m_charset = charset;

        m_buf = ByteBuffer.allocateDirect(m_header.getRecordLength());
        m_buf.order(ByteOrder.LITTLE_ENDIAN);
    }

    public DBFHeader getHeader()
    {
        return m_header;
    }

    @Override
    public void close()
    {
        IOUtils.closeQuietly(m_fileChannel);
    }

    public boolean isDeleted(final int iRecord)
    {
        loadRecord(iRecord);
        // A first byte of '*' marks the record as deleted.
        return m_buf.get(0) == DELETED_RECORD;
    }

    public IAttributeValue getValue(final int iRecord, final int iColumn, IAttributeValue attr)
    {
        // Make sure we're reading the correct record
        if (isDeleted(iRecord))
        {
            // This is thrown before the try below, so it reaches callers unwrapped.
            throw new IllegalStateException("Deleted Record!");
        }

        // Position to the correct attribute
        final int columnOffset = m_header.getColumnOffset(iColumn - 1);

        try
        {
            m_buf.position(columnOffset);
            return DBFAttributeReader.read(m_buf, m_header.getColumnList().get(iColumn - 1),
                    m_charset, attr);
        }
        catch (final Exception e)
        {
            // Any decoding failure, such as a NumberFormatException from a numeric field or a
            // buffer underflow, is wrapped together with the file.
            throw new InvalidAttributeValueException(m_fileChannel.getFile(), e);
        }
    }

    private void loadRecord(final int record)
    {
        if (record != m_curRecord)
        {
            // With a header size of 97 and a record length of 19, record 3 starts at 97 + 2 * 19 =
            // 135.
            final int addr = m_header.getHeaderSize() + (record - 1) * m_header.getRecordLength();

            // Resetting the position to 0 makes the read fill the buffer from its start.
            m_buf.rewind();
            try
            {

                final int bytes_read = m_fileChannel.read(m_buf, addr);
                // A read at or past the end of the channel returns -1, which surfaces as
                // InvalidDBFException wrapping an EOFException.
                if (bytes_read == -1)
                    throw new EOFException();
            }
            catch (final IOException e)
            {
                throw new InvalidDBFException(m_fileChannel.getFile(), e);
            }

            // This is set only after a successful read, so a failed load is tried again on the
            // next call.
            m_curRecord = record;
        }
    }
}
