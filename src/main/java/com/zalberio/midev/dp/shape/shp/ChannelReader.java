package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.io.channels.IFileChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads whole byte ranges of a file channel.
 */
public final class ChannelReader
{
    private ChannelReader()
    {
    }

    /**
     * Reads {@code length} bytes at {@code position}.
     *
     * @throws ShapeFileException if the file ends first or cannot be read
     */
    public static ByteBuffer read(IFileChannel channel, long position, int length, ByteOrder order)
    {
        final ByteBuffer buffer = ByteBuffer.allocate(length).order(order);
        try
        {
            // A read may return fewer bytes than asked. So keep reading at the next unfilled
            // position until the buffer is full.
            while (buffer.hasRemaining())
            {
                final int n = channel.read(buffer, position + buffer.position());
                if (n < 0)
                {
                    // The message gives the start of the requested range, not where the file
                    // ended.
                    throw new ShapeFileException(channel.getFile(), "unexpected end of file at " + position);
                }
            }
        }
        catch (IOException e)
        {
            throw new ShapeFileException(channel.getFile(), e);
        }
        // Flip so reads start at byte 0 and stop after the filled bytes. The byte order set above
        // applies to relative and absolute gets alike.
        buffer.flip();
        return buffer;
    }
}
