/*
 * Writes feature geometries to WKB in little-endian order and reads WKB back, using two private
 * helpers. The Writer appends headers, counts and doubles to a byte stream, and the Reader walks a
 * ByteBuffer. When writing, the z and m choice is made once from the whole geometry and applied to
 * every nested header and position, so all members share one dimension. When reading, each header
 * resets the byte order and the z and m flags, and these govern the positions read until the next
 * header. fromWKB wraps the bytes, reads one geometry, and rejects trailing or missing bytes.
 */
package com.zalberio.midev.persistence.wkb;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts feature geometries to and from Well-Known Binary (OGC Simple Features, ISO 13249-3
 * type codes: 1000 added for z, 2000 for m, 3000 for both). Curves are written as their line
 * strings and the legacy shapes as the polygons or curves they stand for. Reading also accepts
 * the extended (EWKB) z, m and SRID flags.
 * <p>
 * Read geometries take the forms the rest of the SDK builds: a point, a multi-point, a
 * multi-curve for line strings, a multi-polygon for polygons, and a multi-feature geometry for
 * collections.
 */
public final class WKBUtilities
{
    /**
     * Plain WKB type codes. The writer adds the ISO dimension offsets to these, and the reader
     * strips the offsets off again before matching against them.
     */
    private static final int POINT = 1;
    private static final int LINE_STRING = 2;
    private static final int POLYGON = 3;
    private static final int MULTI_POINT = 4;
    private static final int MULTI_LINE_STRING = 5;
    private static final int MULTI_POLYGON = 6;
    private static final int GEOMETRY_COLLECTION = 7;

    /**
     * ISO offsets added to a plain type code: a point with z is 1001, with m 2001, and with both
     * 1000 + 2000 = 3001.
     */
    private static final int ISO_Z = 1000;
    private static final int ISO_M = 2000;
    /**
     * EWKB flag bits in the top nibble of the type word. Only the reader looks at them; the writer
     * always emits ISO codes.
     */
    private static final int EWKB_Z = 0x80000000;
    private static final int EWKB_M = 0x40000000;
    private static final int EWKB_SRID = 0x20000000;

    /** Byte order of written values. */
    private static final WKBByteOrder WRITE_ORDER = WKBByteOrder.LITTLE_ENDIAN;

    private WKBUtilities()
    {
    }

    /**
     * @param featureGeometry the geometry to write
     * @return its WKB; with z values when any position has one, and measures likewise (missing
     *         ones are written as NaN)
     */
    public static byte[] toWKB(IFeatureGeometry featureGeometry)
    {
        // Each call builds its own Writer, because the writer keeps a reused scratch position and
        // value buffer.
        Writer writer = new Writer(featureGeometry.zSet(), featureGeometry.mSet());
        writer.writeGeometry(featureGeometry);
        return writer.toByteArray();
    }

    /**
     * @param spatialInfo the spatial info the read geometry gets
     * @param wkb WKB bytes
     * @return the geometry
     * @throws InvalidGeometryException if the bytes are no WKB geometry
     */
    public static IFeatureGeometry fromWKB(SpatialInfo spatialInfo, byte[] wkb)
    {
        // ByteBuffer.wrap starts in big-endian order. readHeader sets the real order from the
        // first byte before any int is read.
        Reader reader = new Reader(spatialInfo, ByteBuffer.wrap(wkb));
        try
        {
            FeatureGeometry result = reader.readGeometry();
            // A well-formed geometry consumes the buffer exactly. Leftover bytes mean the data
            // held more than the one geometry its counts describe.
            if (reader.m_buffer.hasRemaining())
            {
                throw new InvalidGeometryException("Invalid WKB: " + reader.m_buffer.remaining() + " bytes after the geometry");
            }
            return result;
        }
        catch (BufferUnderflowException e)
        {
            // Any truncated header, count or coordinate surfaces as an underflow from the buffer's
            // get calls and is reported as invalid geometry.
            throw new InvalidGeometryException("Invalid WKB: unexpected end", e);
        }
    }

    /**
     * Anything other than BIG_ENDIAN, null included, maps to little-endian.
     */
    private static ByteOrder toByteOrder(WKBByteOrder order)
    {
        return order == WKBByteOrder.BIG_ENDIAN ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    private static final class Writer
    {
        private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
        /**
         * Eight-byte scratch buffer shared by writeInt and writeDouble. Calling clear resets the
         * position, so each value lands at index 0 of the backing array, which is then copied out.
         */
        private final ByteBuffer m_value = ByteBuffer.allocate(8).order(toByteOrder(WRITE_ORDER));
        private final boolean m_z;
        private final boolean m_m;
        /**
         * Scratch position that getDirectPosition fills inside the loops. Its contents are valid
         * only until the next fill.
         */
        private final DirectPosition m_dp = new DirectPosition();

        Writer(boolean z, boolean m)
        {
            m_z = z;
            m_m = m;
        }

        byte[] toByteArray()
        {
            return m_out.toByteArray();
        }

        private void writeInt(int value)
        {
            m_value.clear();
            m_value.putInt(value);
            m_out.write(m_value.array(), 0, 4);
        }

        private void writeDouble(double value)
        {
            m_value.clear();
            m_value.putDouble(value);
            m_out.write(m_value.array(), 0, 8);
        }

        private void writeHeader(int type)
        {
            // Byte-order marker: 0 for big-endian, 1 for little-endian. It must match the order
            // set on m_value.
            m_out.write(WRITE_ORDER == WKBByteOrder.BIG_ENDIAN ? 0 : 1);
            // The dimension offsets come from the writer, not from the geometry at hand. For
            // example, a point inside a collection that has z gets type 1001 even if that point
            // itself lacks z.
            writeInt(type + (m_z ? ISO_Z : 0) + (m_m ? ISO_M : 0));
        }

        private void writePosition(DirectPosition dp)
        {
            writeDouble(dp.getX());
            writeDouble(dp.getY());
            if (m_z)
            {
                // Positions without z or m still get NaN in that slot, because every position must
                // have the width the header announces.
                writeDouble(dp.zSet() ? dp.getZ() : Double.NaN);
            }
            if (m_m)
            {
                writeDouble(dp.mSet() ? dp.getM().getDouble() : Double.NaN);
            }
        }

        private void writePositions(IDirectPositionList dpl, boolean close)
        {
            int size = dpl.size();
            // first and last get their own instances because m_dp is overwritten in the loop, and
            // first must be written again after it.
            DirectPosition first = size > 0 ? dpl.getDirectPosition(0, new DirectPosition()) : null;
            DirectPosition last = size > 0 ? dpl.getDirectPosition(size - 1, new DirectPosition()) : null;
            // WKB rings must be closed, and only x and y are compared here. Example: a ring of 4
            // positions whose last differs from its first is written with count 5, with the first
            // position repeated at the end. An empty list stays at count 0.
            boolean closing = close && size > 0 && (first.getX() != last.getX() || first.getY() != last.getY());
            writeInt(closing ? size + 1 : size);
            for (int i = 0; i < size; i++)
            {
                writePosition(dpl.getDirectPosition(i, m_dp));
            }
            if (closing)
            {
                writePosition(first);
            }
        }

        private void writeLineString(IDirectPositionList dpl)
        {
            writeHeader(LINE_STRING);
            writePositions(dpl, false);
        }

        private void writePolygon(IPolygon polygon)
        {
            writeHeader(POLYGON);
            // Ring count: the exterior ring plus the interior rings, each written closed.
            writeInt(1 + polygon.getInteriorRingCount());
            writePositions(polygon.getExteriorRing().asLineString().getControlPoints(), true);
            for (Iterator<IRing> iter = polygon.getInteriorRingIterator(); iter.hasNext();)
            {
                writePositions(iter.next().asLineString().getControlPoints(), true);
            }
        }

        /**
         * Dispatches on getType. Kinds without a case fall through to writeOther.
         */
        void writeGeometry(IFeatureGeometry g)
        {
            switch (g.getType())
            {
                case POINT:
                    writeHeader(POINT);
                    writePosition(((IPoint) g).getDirectPosition());
                    break;
                // WKB multi-points hold full point geometries, so each position gets its own point
                // header, which the reader checks for.
                case MULTI_POINT:
                {
                    IDirectPositionList positions = ((IMultiPoint) g).getPositions();
                    writeHeader(MULTI_POINT);
                    writeInt(positions.size());
                    for (int i = 0; i < positions.size(); i++)
                    {
                        writeHeader(POINT);
                        writePosition(positions.getDirectPosition(i, m_dp));
                    }
                    break;
                }
                case MULTI_CURVE:
                {
                    IMultiCurve multiCurve = (IMultiCurve) g;
                    writeHeader(MULTI_LINE_STRING);
                    writeInt(multiCurve.getCurveCount());
                    for (ICurve curve : multiCurve)
                    {
                        writeLineString(curve.asLineString().getControlPoints());
                    }
                    break;
                }
                case MULTI_POLYGON:
                {
                    IMultiPolygon multiPolygon = (IMultiPolygon) g;
                    writeHeader(MULTI_POLYGON);
                    writeInt(multiPolygon.getPolygonCount());
                    for (IPolygon polygon : multiPolygon)
                    {
                        writePolygon(polygon);
                    }
                    break;
                }
                case MULTI_FEATURE_GEOMETRY:
                {
                    // Parts are collected first because the count must precede them in the output,
                    // and it is only learnt by iterating.
                    List<IFeatureGeometry> parts = new ArrayList<IFeatureGeometry>();
                    for (IFeatureGeometry part : (IMultiFeatureGeometry) g)
                    {
                        parts.add(part);
                    }
                    // Members are written recursively by the same writer, so they share its z and
                    // m choice.
                    writeHeader(GEOMETRY_COLLECTION);
                    writeInt(parts.size());
                    for (IFeatureGeometry part : parts)
                    {
                        writeGeometry(part);
                    }
                    break;
                }
                // Rectangles and the legacy shapes have no WKB type. They are written as the
                // multi-polygon or multi-curve they convert to, so reading the bytes back yields
                // that form, not the original shape.
                case RECTANGLE:
                    writeGeometry(((IRectangle) g).asMultiPolygon());
                    break;
                case ROUNDED_RECTANGLE:
                    writeGeometry(((ILegacyRoundedRectangle) g).asMultiPolygon());
                    break;
                case ELLIPSE:
                    writeGeometry(((ILegacyEllipse) g).asMultiPolygon());
                    break;
                case LEGACY_ARC:
                    writeGeometry(((ILegacyArc) g).asMultiCurve());
                    break;
                case LEGACY_TEXT:
                    writeGeometry(((ILegacyText) g).getRectangle().asMultiPolygon());
                    break;
                default:
                    writeOther(g);
            }
        }

        // Parts that are no feature geometries of their own: line strings, curves, rings and
        // polygons handed in directly.
        private void writeOther(Object g)
        {
            // A segment is tested before a curve. Any value matching none of the three interfaces
            // ends in UnsupportedGeometryOperationException.
            if (g instanceof ICurveSegment)
            {
                writeLineString(((ICurveSegment) g).asLineString().getControlPoints());
            }
            else if (g instanceof ICurve)
            {
                writeLineString(((ICurve) g).asLineString().getControlPoints());
            }
            else if (g instanceof IPolygon)
            {
                writePolygon((IPolygon) g);
            }
            else
            {
                throw new UnsupportedGeometryOperationException("Unsupported geometry type for WKB: " + g);
            }
        }
    }

    private static final class Reader
    {
        private final SpatialInfo m_spatialInfo;
        private final ByteBuffer m_buffer;
        /**
         * Set by each readHeader call and kept until the next one. Member headers inside a
         * multi-geometry therefore replace the values of the outer header.
         */
        private boolean m_z;
        private boolean m_m;

        Reader(SpatialInfo spatialInfo, ByteBuffer buffer)
        {
            m_spatialInfo = spatialInfo;
            m_buffer = buffer;
        }

        // Reads the byte order and type of one geometry; returns the plain type (1 to 7).
        private int readHeader()
        {
            byte order = m_buffer.get();
            if (order != 0 && order != 1)
            {
                throw new InvalidGeometryException("Invalid WKB byte order " + order);
            }
            // This order applies to every later read until the next header, so members of one
            // geometry may each use their own byte order.
            m_buffer.order(toByteOrder(order == 0 ? WKBByteOrder.BIG_ENDIAN : WKBByteOrder.LITTLE_ENDIAN));
            int type = m_buffer.getInt();
            // EWKB flags are tested before masking, and ISO offsets are ORed in below, so either
            // convention, or both at once, turns a dimension on.
            m_z = (type & EWKB_Z) != 0;
            m_m = (type & EWKB_M) != 0;
            if ((type & EWKB_SRID) != 0)
            {
                // The SRID is skipped.
                m_buffer.getInt(); // the SRID; the spatial info given by the caller stands
            }
            // Clearing the top four bits removes the EWKB flags. Example: 3002 gives dims 3, which
            // sets z and m, and returns 2, a line string. 0x80000001 gets z from the flag, gives
            // dims 0, and returns 1.
            type &= 0x0FFFFFFF;
            int dims = type / 1000;
            // Only offsets 0 to 3000 are valid; a type such as 4001 is rejected here.
            if (dims > 3)
            {
                throw new InvalidGeometryException("Invalid WKB geometry type " + type);
            }
            m_z |= dims == 1 || dims == 3;
            m_m |= dims == 2 || dims == 3;
            return type % 1000;
        }

        private DirectPosition readPosition()
        {
            // Java evaluates the arguments left to right, so x is read before y, as WKB stores
            // them.
            DirectPosition dp = new DirectPosition(m_buffer.getDouble(), m_buffer.getDouble());
            if (m_z)
            {
                dp.setZ(m_buffer.getDouble());
            }
            if (m_m)
            {
                double m = m_buffer.getDouble();
                // A NaN measure is taken as absent, the counterpart of the writer's NaN for
                // missing measures. A NaN z is kept as read.
                if (!Double.isNaN(m))
                {
                    dp.setM(new MValue(m));
                }
            }
            return dp;
        }

        private int readCount()
        {
            // Worked example for the bound below: with 24 bytes left, the largest accepted count
            // is 24 / 8 + 1 = 4. A corrupt huge count is thus rejected before any list is sized by
            // it.
            int count = m_buffer.getInt();
            // each element takes at least 8 bytes, so a larger count cannot be right
            if (count < 0 || count > m_buffer.remaining() / 8 + 1)
            {
                throw new InvalidGeometryException("Invalid WKB element count " + count);
            }
            return count;
        }

        private DirectPositionArray readPositions()
        {
            int count = readCount();
            DirectPositionArray dpa = new DirectPositionArray(count);
            for (int i = 0; i < count; i++)
            {
                dpa.add(readPosition());
            }
            return dpa;
        }

        private Curve readLineStringBody()
        {
            // A line string is wrapped in a Curve so it can sit in the MultiCurve that the reader
            // returns for line strings.
            return new Curve(m_spatialInfo, new LineString(m_spatialInfo, readPositions()));
        }

        private Polygon readPolygonBody()
        {
            // Zero rings is an empty polygon. It comes back as null so each caller can decide how
            // to represent it.
            int rings = readCount();
            if (rings == 0)
            {
                return null;
            }
            // The first ring is the exterior, and rings 2 to n become interiors. Closing positions
            // are kept exactly as read.
            Ring exterior = new Ring(m_spatialInfo, new LineString(m_spatialInfo, readPositions()));
            List<Ring> interiors = new ArrayList<Ring>();
            for (int i = 1; i < rings; i++)
            {
                interiors.add(new Ring(m_spatialInfo, new LineString(m_spatialInfo, readPositions())));
            }
            return new Polygon(m_spatialInfo, exterior, interiors);
        }

        // Reads the header of a member of a multi-geometry and checks its type.
        private void readMemberHeader(int expected)
        {
            // readHeader also resets the byte order and the z and m flags from the member's own
            // header before the check.
            int type = readHeader();
            if (type != expected)
            {
                throw new InvalidGeometryException("Invalid WKB: member of type " + type + " where " + expected + " was expected");
            }
        }

        FeatureGeometry readGeometry()
        {
            int type = readHeader();
            switch (type)
            {
                case POINT:
                    // Points and multi-points are returned as their own kinds. Single line strings
                    // and polygons are wrapped in their multi forms.
                    return new Point(m_spatialInfo, readPosition());
                case LINE_STRING:
                    return new MultiCurve(m_spatialInfo, readLineStringBody());
                case POLYGON:
                {
                    Polygon polygon = readPolygonBody();
                    // An empty polygon becomes an empty MultiPolygon rather than null.
                    return polygon == null ? new MultiPolygon(m_spatialInfo) : new MultiPolygon(m_spatialInfo, polygon);
                }
                case MULTI_POINT:
                {
                    int count = readCount();
                    DirectPositionArray dpa = new DirectPositionArray(count);
                    for (int i = 0; i < count; i++)
                    {
                        readMemberHeader(POINT);
                        dpa.add(readPosition());
                    }
                    return new MultiPoint(m_spatialInfo, dpa);
                }
                case MULTI_LINE_STRING:
                {
                    int count = readCount();
                    List<Curve> curves = new ArrayList<Curve>(count);
                    for (int i = 0; i < count; i++)
                    {
                        readMemberHeader(LINE_STRING);
                        curves.add(readLineStringBody());
                    }
                    return new MultiCurve(m_spatialInfo, curves);
                }
                case MULTI_POLYGON:
                {
                    int count = readCount();
                    List<Polygon> polygons = new ArrayList<Polygon>(count);
                    for (int i = 0; i < count; i++)
                    {
                        readMemberHeader(POLYGON);
                        Polygon polygon = readPolygonBody();
                        // Empty member polygons are dropped, so the result may have fewer polygons
                        // than the count read.
                        if (polygon != null)
                        {
                            polygons.add(polygon);
                        }
                    }
                    return new MultiPolygon(m_spatialInfo, polygons);
                }
                case GEOMETRY_COLLECTION:
                {
                    int count = readCount();
                    List<FeatureGeometry> parts = new ArrayList<FeatureGeometry>(count);
                    for (int i = 0; i < count; i++)
                    {
                        // Collection members are read recursively with no type check, so nested
                        // collections are accepted. Each member's header resets z, m and byte
                        // order for what follows.
                        parts.add(readGeometry());
                    }
                    return new MultiFeatureGeometry(m_spatialInfo, parts);
                }
                default:
                    // Any plain code outside 1 to 7, including 0, ends here.
                    throw new InvalidGeometryException("Unsupported WKB geometry type " + type);
            }
        }
    }
}
