package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.type.MIDate;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the records of a native .dat attribute file: a dBase-style header (record count, header
 * and record lengths, 32-byte field descriptors) followed by fixed-length records that start with
 * a deletion flag. Character ('C') and decimal ('N') fields are text; integers ('I', 4 bytes),
 * small integers ('S', 2 bytes) and floats ('F', 8 bytes) are little-endian binary; a date ('D')
 * is a 2-byte year, a month byte and a day byte (zero for none); a logical ('L') is 'T' or 'F'.
 */
public final class DATReader implements Closeable
{
    private final IFileChannel m_channel;
    private final Charset m_charset;
    private final int m_recordCount;
    private final int m_headerLength;
    private final int m_recordLength;
    private final char[] m_types;
    private final int[] m_offsets;
    private final int[] m_lengths;
    private final ByteBuffer m_record;

    public DATReader(IFileChannel channel, Charset charset)
    {
        m_channel = channel;
        m_charset = charset;
        final ByteBuffer header = read(0, 32);
        m_recordCount = header.getInt(4);
        m_headerLength = header.getShort(8) & 0xffff;
        m_recordLength = header.getShort(10) & 0xffff;
        final int fieldCount = (m_headerLength - 33) / 32;
        final ByteBuffer fields = read(32, fieldCount * 32);
        m_types = new char[fieldCount];
        m_offsets = new int[fieldCount];
        m_lengths = new int[fieldCount];
        int offset = 1;
        for (int i = 0; i < fieldCount; i++)
        {
            m_types[i] = (char) fields.get(i * 32 + 11);
            m_lengths[i] = fields.get(i * 32 + 16) & 0xff;
            m_offsets[i] = offset;
            offset += m_lengths[i];
        }
        m_record = ByteBuffer.allocate(m_recordLength).order(ByteOrder.LITTLE_ENDIAN);
    }

    public int getRecordCount()
    {
        return m_recordCount;
    }

    public int getColumnCount()
    {
        return m_types.length;
    }

    /**
     * Reads a record into the attributes {@code first .. first + column count - 1} of a feature.
     *
     * @param record the 1-based record number
     * @return false if the record is deleted (the feature is left alone)
     */
    public boolean read(int record, IFeature feature, int first)
    {
        final ByteBuffer buf = read(m_headerLength + (long) (record - 1) * m_recordLength, m_recordLength);
        if (buf.get(0) == '*')
        {
            return false;
        }
        for (int i = 0; i < m_types.length; i++)
        {
            final int index = first + i;
            final int at = m_offsets[i];
            switch (m_types[i])
            {
                case 'I':
                    feature.setInt(index, buf.getInt(at));
                    break;
                case 'S':
                    feature.setShort(index, buf.getShort(at));
                    break;
                case 'F':
                    feature.setDouble(index, buf.getDouble(at));
                    break;
                case 'D':
                {
                    final int year = buf.getShort(at);
                    if (year == 0)
                    {
                        feature.setNull(index);
                    }
                    else
                    {
                        feature.setDate(index, new MIDate(year, buf.get(at + 2), buf.get(at + 3)));
                    }
                    break;
                }
                case 'L':
                {
                    final byte b = buf.get(at);
                    if (b == 'T' || b == 't' || b == 'F' || b == 'f')
                    {
                        feature.setBoolean(index, b == 'T' || b == 't');
                    }
                    else
                    {
                        feature.setNull(index);
                    }
                    break;
                }
                case 'N':
                {
                    final String text = text(buf, at, m_lengths[i]).trim();
                    if (text.isEmpty())
                    {
                        feature.setNull(index);
                    }
                    else
                    {
                        feature.setDouble(index, Double.parseDouble(text));
                    }
                    break;
                }
                default:
                    feature.setString(index, text(buf, at, m_lengths[i]).replaceAll("[\\s\\u0000]+$", ""));
            }
        }
        return true;
    }

    private String text(ByteBuffer buf, int at, int length)
    {
        return new String(buf.array(), at, length, m_charset);
    }

    private ByteBuffer read(long position, int length)
    {
        final ByteBuffer buf = length == m_recordLength && m_record != null ? m_record : ByteBuffer.allocate(length);
        buf.clear();
        buf.order(ByteOrder.LITTLE_ENDIAN);
        try
        {
            while (buf.hasRemaining())
            {
                if (m_channel.read(buf, position + buf.position()) < 0)
                {
                    throw new EOFException(String.valueOf(getFile()));
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        buf.flip();
        return buf;
    }

    private File getFile()
    {
        return m_channel.getFile();
    }

    @Override
    public void close()
    {
        m_channel.close();
    }
}
