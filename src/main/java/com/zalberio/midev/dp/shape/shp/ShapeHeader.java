package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.channels.IFileChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 100-byte header of a .shp file: shape type, file length and bounds.
 */
public final class ShapeHeader
{
    /** Size of the main file header in bytes. */
    public static final int SIZE = 100;

    private static final int FILE_CODE = 9994;

    private final int m_shapeType;
    private final long m_fileLength;
    private final Envelope m_bounds;
    private final SpatialInfo m_spatialInfo;

    private ShapeHeader(int shapeType, long fileLength, Envelope bounds, SpatialInfo spatialInfo)
    {
        m_shapeType = shapeType;
        m_fileLength = fileLength;
        m_bounds = bounds;
        m_spatialInfo = spatialInfo;
    }

    public static ShapeHeader read(IFileChannel fileChannel, SpatialInfo spatialInfo)
    {
        final ByteBuffer buffer = ChannelReader.read(fileChannel, 0, SIZE, ByteOrder.BIG_ENDIAN);
        // The file code at byte 0 is big-endian, like the length field at byte 24.
        if (buffer.getInt(0) != FILE_CODE)
        {
            throw new ShapeFileException(fileChannel.getFile(), "not a shape file");
        }
        // the file length is counted in 16-bit words
        final long fileLength = (buffer.getInt(24) & 0xffffffffL) * 2;
        // Fields from byte 28 on are little-endian. The length above is read unsigned, then
        // doubled: 50 words is 100 bytes, a header with no records.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int shapeType = buffer.getInt(32);
        // Bounds sit at bytes 36-67 in the standard order Xmin, Ymin, Xmax, Ymax. The Z and M
        // ranges after them are not read.
        final Envelope bounds = new Envelope(buffer.getDouble(36), buffer.getDouble(44),
                buffer.getDouble(52), buffer.getDouble(60), spatialInfo);
        return new ShapeHeader(shapeType, fileLength, bounds, spatialInfo);
    }

    public int getShapeType()
    {
        return m_shapeType;
    }

    /** The file length in bytes, as the header gives it. */
    public long getFileLength()
    {
        return m_fileLength;
    }

    public Envelope getBounds()
    {
        return m_bounds;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }
}
