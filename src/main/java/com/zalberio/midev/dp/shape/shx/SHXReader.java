package com.zalberio.midev.dp.shape.shx;

import com.zalberio.midev.dp.shape.shp.ChannelReader;
import com.zalberio.midev.dp.shape.shp.ShapeHeader;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.nio.ByteOrder;

/**
 * Reads record offsets from a .shx index: after the 100-byte header, 8 bytes a record (offset and
 * content length, both big-endian in 16-bit words).
 */
public final class SHXReader implements Closeable
{
    private final IFileChannel m_fileChannel;

    public SHXReader(IFileChannel fileChannel)
    {
        m_fileChannel = fileChannel;
    }

    /**
     * @param record the 1-based record number
     * @return the byte offset of the record's header in the .shp file
     */
    public long getOffset(int record)
    {
        // The 8L keeps the product in long arithmetic. Record 1 sits right after the header, and
        // record 3 sits 16 bytes past it.
        final long position = ShapeHeader.SIZE + (record - 1) * 8L;
        // The stored offset is an unsigned count of 16-bit words. The mask keeps values above 2^31
        // positive, and doubling converts to bytes: 50 words is byte 100.
        return (ChannelReader.read(m_fileChannel, position, 4, ByteOrder.BIG_ENDIAN).getInt() & 0xffffffffL) * 2;
    }

    @Override
    public void close()
    {
        m_fileChannel.close();
    }
}
