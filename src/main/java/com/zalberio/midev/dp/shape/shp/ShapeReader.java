/*
 * Decodes .shp records straight from a file channel. Each record's 8-byte big-endian header gives
 * its number and its content length, and the little-endian content is then read and decoded by
 * shape type. Records can be read one at a time by byte offset, or walked in file order by an
 * iterator. The iterator starts after the 100-byte main header and steps by each content length
 * until the header's file length is reached. An optional envelope filter is tested on the point or
 * stored box before any coordinates are decoded, and a rejected record yields null. Closing the
 * reader or any of its iterators closes the channel.
 */
package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.io.channels.IFileChannel;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads the records of a .shp file: null, point, multipoint, polyline and polygon shapes, with
 * their Z and M variants. Polylines become multi-curves; polygons become multi-polygons whose
 * clockwise rings are exteriors and counter-clockwise rings holes of the exterior that holds them.
 */
public final class ShapeReader implements Closeable, Iterable<ShapeGeometry>
{
    /**
     * These are base type codes, compared after reducing the type mod 10; the Z variants add 10
     * and the M variants add 20.
     */
    private static final int NULL = 0;
    private static final int POINT = 1;
    private static final int POLYLINE = 3;
    private static final int POLYGON = 5;
    private static final int MULTIPOINT = 8;

    /** M values below this are "no data". */
    private static final double NO_DATA = -1e38;

    private final IFileChannel m_fileChannel;
    private final ShapeHeader m_header;
    /**
     * Taken from the header and passed to every geometry that is built.
     */
    private final SpatialInfo m_spatialInfo;

    public ShapeReader(IFileChannel fileChannel, ShapeHeader header)
    {
        m_fileChannel = fileChannel;
        m_header = header;
        m_spatialInfo = header.getSpatialInfo();
    }

    public ShapeHeader getHeader()
    {
        return m_header;
    }

    /**
     * Reads the record whose header starts at {@code offset}.
     *
     * @param filter null, or a filter the record's box must pass
     * @return the record, or null if the filter rejects it
     */
    public ShapeGeometry read(long offset, ShapeEnvelopeIntersectsFilter filter)
    {
        // Reading a record takes two channel reads: the 8-byte record header, then the content
        // whose length that header gives.
        return read(offset, readRecordHeader(offset), filter);
    }

    /** The 8-byte record header at {@code offset}: record number, then content length in 16-bit words. */
    private ByteBuffer readRecordHeader(long offset)
    {
        return ChannelReader.read(m_fileChannel, offset, 8, ByteOrder.BIG_ENDIAN);
    }

    private ShapeGeometry read(long offset, ByteBuffer header, ShapeEnvelopeIntersectsFilter filter)
    {
        // Adding 8 to the offset skips the record header. Example: a 2D point record holds 4 bytes
        // of type plus 16 bytes of x and y, which is 20 bytes or 10 words.
        final ByteBuffer content = ChannelReader.read(m_fileChannel, offset + 8, contentLength(header),
                ByteOrder.LITTLE_ENDIAN);
        return decode(header.getInt(0), content, filter);
    }

    private static int contentLength(ByteBuffer header)
    {
        // The length field counts 16-bit words, so it is doubled to get bytes.
        return header.getInt(4) * 2;
    }

    @Override
    public Iterator<ShapeGeometry> iterator()
    {
        // With no filter, null-shape records are also returned, each with a null geometry.
        return iterator(null);
    }

    /**
     * Iterates over the records in file order; with a filter, only those it accepts.
     */
    public ICloseableIterator<ShapeGeometry> iterator(final ShapeEnvelopeIntersectsFilter filter)
    {
        return new ICloseableIterator<ShapeGeometry>()
        {
            // The first record starts right after the 100-byte main header.
            private long m_offset = ShapeHeader.SIZE;
            // This field initializer runs after m_offset is set, because of declaration order; the
            // first record is therefore read as soon as iterator() is called, and hasNext only
            // checks for a pending record.
            private ShapeGeometry m_next = advance();

            private ShapeGeometry advance()
            {
                // The walk stops once fewer than 8 bytes remain before the file length given in
                // the header.
                while (m_offset + 8 <= m_header.getFileLength())
                {
                    final long offset = m_offset;
                    final ByteBuffer header = readRecordHeader(offset);
                    // The cursor moves before decoding, so records the filter rejects are still
                    // skipped over. Example: a record at offset 100 with 10 words of content puts
                    // the next one at 128.
                    m_offset = offset + 8 + contentLength(header);
                    final ShapeGeometry geometry = read(offset, header, filter);
                    // A null result means the filter rejected the record, so scanning continues.
                    if (geometry != null)
                    {
                        return geometry;
                    }
                }
                return null;
            }

            public boolean hasNext()
            {
                return m_next != null;
            }

            public ShapeGeometry next()
            {
                if (m_next == null)
                {
                    throw new NoSuchElementException();
                }
                final ShapeGeometry result = m_next;
                m_next = advance();
                return result;
            }

            public void close()
            {
                // This closes the reader's channel, so other iterators from the same reader can no
                // longer read either.
                ShapeReader.this.close();
            }
        };
    }

    @Override
    public void close()
    {
        m_fileChannel.close();
    }

    private ShapeGeometry decode(int recordNumber, ByteBuffer buf, ShapeEnvelopeIntersectsFilter filter)
    {
        final int shapeType = buf.getInt();
        final int baseType = shapeType % 10;
        // Types 11 to 19 carry both Z and M, and types 21 to 29 carry M only. For example, 13 sets
        // both flags, 23 sets only hasM, and 3 sets neither.
        final boolean hasZ = shapeType > 10 && shapeType < 20;
        final boolean hasM = hasZ || (shapeType > 20 && shapeType < 30);
        // With a filter, records of these two types have no box to test and are dropped. Without a
        // filter, they come back with a null geometry, so the iterator yields one item per such
        // record.
        if (shapeType == NULL || shapeType == 31)
        {
            // null shapes and multipatches carry no geometry here
            return filter == null ? new ShapeGeometry(recordNumber, null) : null;
        }
        if (baseType == POINT)
        {
            final double x = buf.getDouble();
            final double y = buf.getDouble();
            // A point is tested as a zero-size box.
            if (filter != null && !filter.test(x, y, x, y))
            {
                return null;
            }
            final DirectPosition dp = hasZ ? new DirectPosition(x, y, buf.getDouble()) : new DirectPosition(x, y);
            // The M value is read only if 8 bytes remain, so a PointZ record without an M value
            // still decodes.
            if (hasM && buf.remaining() >= 8)
            {
                dp.setM(toM(buf.getDouble()));
            }
            return new ShapeGeometry(recordNumber, new Point(m_spatialInfo, dp));
        }
        final double minX = buf.getDouble();
        final double minY = buf.getDouble();
        final double maxX = buf.getDouble();
        final double maxY = buf.getDouble();
        if (filter != null && !filter.test(minX, minY, maxX, maxY))
        {
            return null;
        }
        // A multipoint record has no part count or part table, so it is treated as one part that
        // covers all of its points.
        final int numParts = baseType == MULTIPOINT ? 1 : buf.getInt();
        final int numPoints = buf.getInt();
        // The extra slot holds numPoints as an end marker, so part p spans the range from parts[p]
        // up to but not including parts[p+1]. Example: parts [0,5] with 9 points becomes [0,5,9],
        // giving points 0 to 4 and 5 to 8.
        final int[] parts = new int[numParts + 1];
        if (baseType != MULTIPOINT)
        {
            for (int i = 0; i < numParts; i++)
            {
                parts[i] = buf.getInt();
            }
        }
        parts[numParts] = numPoints;
        final double[] xy = new double[numPoints * 2];
        for (int i = 0; i < xy.length; i++)
        {
            xy[i] = buf.getDouble();
        }
        // The Z block, then the M block, each comes after the x/y pairs with a min/max pair in
        // front. A block the record is too short for gives null, and positions then get a NaN Z or
        // no M value.
        final double[] z = hasZ ? readRange(buf, numPoints) : null;
        final double[] m = hasM ? readRange(buf, numPoints) : null;

        final List<DirectPositionArray> lists = new ArrayList<DirectPositionArray>(numParts);
        for (int p = 0; p < numParts; p++)
        {
            final DirectPositionArray list = new DirectPositionArray(parts[p + 1] - parts[p]);
            for (int i = parts[p]; i < parts[p + 1]; i++)
            {
                list.add(xy[2 * i], xy[2 * i + 1], z == null ? Double.NaN : z[i], m == null ? null : toM(m[i]));
            }
            lists.add(list);
        }
        final IFeatureGeometry geometry;
        if (baseType == MULTIPOINT)
        {
            geometry = new MultiPoint(m_spatialInfo, lists.get(0));
        }
        else if (baseType == POLYLINE)
        {
            final List<Curve> curves = new ArrayList<Curve>(numParts);
            for (DirectPositionArray list : lists)
            {
                curves.add(new Curve(m_spatialInfo, new LineString(m_spatialInfo, list)));
            }
            geometry = new MultiCurve(m_spatialInfo, curves);
        }
        else if (baseType == POLYGON)
        {
            geometry = toMultiPolygon(lists, xy, parts);
        }
        else
        {
            // Only base types other than 1, 3, 5 and 8 reach this line, and they fail the whole
            // read.
            throw new ShapeFileException(m_fileChannel.getFile(), "unsupported shape type " + shapeType);
        }
        return new ShapeGeometry(recordNumber, geometry);
    }

    private MultiPolygon toMultiPolygon(List<DirectPositionArray> rings, double[] xy, int[] parts)
    {
        final List<Integer> exteriors = new ArrayList<Integer>();
        final List<Integer> holes = new ArrayList<Integer>();
        // A ring with signed area at or below zero (clockwise, or degenerate) becomes an exterior;
        // a ring with positive area becomes a hole.
        for (int p = 0; p < rings.size(); p++)
        {
            (signedArea(xy, parts[p], parts[p + 1]) <= 0 ? exteriors : holes).add(p);
        }
        // Without this step, the owner search below would start at index -1 when no exterior
        // exists.
        if (exteriors.isEmpty())
        {
            // no clockwise ring: take every ring as an exterior
            exteriors.addAll(holes);
            holes.clear();
        }
        final List<List<Ring>> interiors = new ArrayList<List<Ring>>();
        for (int i = 0; i < exteriors.size(); i++)
        {
            interiors.add(new ArrayList<Ring>());
        }
        for (int hole : holes)
        {
            // If no exterior contains the hole, the hole goes to the last exterior.
            int owner = exteriors.size() - 1;
            for (int e = 0; e < exteriors.size(); e++)
            {
                final int ext = exteriors.get(e);
                // Only the hole's first vertex is tested; the first exterior, in ring order, that
                // contains it becomes the owner.
                if (contains(xy, parts[ext], parts[ext + 1], xy[2 * parts[hole]], xy[2 * parts[hole] + 1]))
                {
                    owner = e;
                    break;
                }
            }
            interiors.get(owner).add(toRing(rings.get(hole)));
        }
        final List<Polygon> polygons = new ArrayList<Polygon>(exteriors.size());
        for (int e = 0; e < exteriors.size(); e++)
        {
            polygons.add(new Polygon(m_spatialInfo, toRing(rings.get(exteriors.get(e))), interiors.get(e)));
        }
        return new MultiPolygon(m_spatialInfo, polygons);
    }

    private Ring toRing(DirectPositionArray points)
    {
        return new Ring(m_spatialInfo, new LineString(m_spatialInfo, points));
    }

    /** Positive for counter-clockwise rings. */
    private static double signedArea(double[] xy, int from, int to)
    {
        // This is the shoelace sum over consecutive vertex pairs. The closing edge is not added,
        // so the sum assumes a closed ring whose last vertex repeats its first. Example: the
        // clockwise square (0,0),(0,1),(1,1),(1,0),(0,0) sums to -2, which gives an area of -1, so
        // it is an exterior.
        double area = 0;
        for (int i = from; i < to - 1; i++)
        {
            area += xy[2 * i] * xy[2 * i + 3] - xy[2 * i + 2] * xy[2 * i + 1];
        }
        return area / 2;
    }

    /** Even-odd ray test of a point against a ring. */
    private static boolean contains(double[] xy, int from, int to, double x, double y)
    {
        boolean inside = false;
        // j trails i and starts at the last vertex, so every edge, including the closing one, is
        // tested. The first condition ensures yj and yi differ, so the division never divides by
        // zero.
        for (int i = from, j = to - 1; i < to; j = i++)
        {
            final double xi = xy[2 * i];
            final double yi = xy[2 * i + 1];
            final double xj = xy[2 * j];
            final double yj = xy[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
            {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Reads a min/max pair and the values, or null if the record ends before them. */
    private static double[] readRange(ByteBuffer buf, int numPoints)
    {
        // Space is needed for the min/max pair (16 bytes) plus 8 bytes per value; for example, 4
        // points need 48 bytes.
        if (buf.remaining() < 16 + 8 * numPoints)
        {
            return null;
        }
        // The block's min/max pair is skipped and not used.
        buf.getDouble();
        buf.getDouble();
        final double[] values = new double[numPoints];
        for (int i = 0; i < numPoints; i++)
        {
            values[i] = buf.getDouble();
        }
        return values;
    }

    private static MValue toM(double m)
    {
        // Values below -1e38 give no M value (null).
        return m < NO_DATA ? null : new MValue(m);
    }
}
