/*
 * Gives a SQLite connection Java versions of the GeoPackage SQL functions; since a SQLite function
 * belongs to one connection, register must run on each connection before such SQL. Every blob
 * function checks the 'GP' header, reads the flag byte for byte order, envelope kind and
 * emptiness, and parses the WKB after the envelope with JTS only when the header cannot answer.
 * ST_GeomFromText goes the other way, writing JTS geometries as little-endian blobs.
 */
package com.zalberio.midev.dp.geopackage;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.sqlite.Function;
import org.sqlite.SQLiteConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The GeoPackage SQL functions this provider and the standard R-tree triggers call (ST_MinX, ST_MinY,
 * ST_MaxX, ST_MaxY, ST_IsEmpty, ST_SRID, ST_GeometryType, ST_GeomFromText), registered on a SQLite
 * connection as Java functions. They stand in for the native GeoPackage extension library when no
 * directory for it is configured. The geometry arguments are GeoPackage geometry blobs.
 */
final class GeoPackageSQLFunctions
{
    /**
     * Number of envelope doubles for each header envelope indicator: 0 none, 1 four (x and y), 2
     * and 3 six, 4 eight; the WKB starts 8 + 8 × this many bytes into the blob, for example 40 for
     * indicator 1.
     */
    private static final int[] ENVELOPE_DOUBLES = { 0, 4, 6, 6, 8 };

    private GeoPackageSQLFunctions()
    {
    }

    static void register(final Connection connection) throws SQLException
    {
        // unwrap throws SQLException when the connection is not backed by the SQLite JDBC driver.
        final SQLiteConnection sqlite = connection.unwrap(SQLiteConnection.class);
        Function.create(sqlite, "ST_MinX", bounds(0));
        Function.create(sqlite, "ST_MinY", bounds(1));
        Function.create(sqlite, "ST_MaxX", bounds(2));
        Function.create(sqlite, "ST_MaxY", bounds(3));
        Function.create(sqlite, "ST_IsEmpty", new BlobFunction()
        {
            @Override
            void apply(final byte[] blob) throws SQLException
            {
                // Bit 0x10 of the flag byte marks an empty geometry; the WKB is parsed only when
                // that bit is clear, and the result is 1 or 0.
                result((blob[3] & 0x10) != 0 || geometry(blob).isEmpty() ? 1 : 0);
            }
        });
        Function.create(sqlite, "ST_SRID", new BlobFunction()
        {
            @Override
            void apply(final byte[] blob) throws SQLException
            {
                // The SRS id is the 4 bytes after the flag byte, read in the byte order the flags
                // give.
                result(ByteBuffer.wrap(blob, 4, 4).order(order(blob)).getInt());
            }
        });
        Function.create(sqlite, "ST_GeometryType", new BlobFunction()
        {
            @Override
            void apply(final byte[] blob) throws SQLException
            {
                result(geometry(blob).getGeometryType().toUpperCase(Locale.ROOT));
            }
        });
        Function.create(sqlite, "ST_GeomFromText", new Function()
        {
            @Override
            protected void xFunc() throws SQLException
            {
                // A NULL text argument yields NULL; the optional second argument is the SRID, 0
                // when absent.
                if (value_text(0) == null)
                {
                    result();
                    return;
                }
                try
                {
                    result(toBlob(new WKTReader().read(value_text(0)), args() > 1 ? value_int(1) : 0));
                }
                catch (ParseException e)
                {
                    throw new SQLException("Invalid WKT: " + e.getMessage(), e);
                }
            }
        });
    }

    /** A function of one geometry blob; a NULL argument gives NULL. */
    private abstract static class BlobFunction extends Function
    {
        abstract void apply(byte[] blob) throws SQLException;

        @Override
        protected void xFunc() throws SQLException
        {
            // The length check guarantees the 8-byte header that every apply reads; the magic
            // bytes reject blobs of other formats before any parsing.
            final byte[] blob = value_blob(0);
            if (blob == null)
            {
                result();
            }
            else if (blob.length < 8 || blob[0] != 'G' || blob[1] != 'P')
            {
                throw new SQLException("Not a GeoPackage geometry");
            }
            else
            {
                apply(blob);
            }
        }
    }

    /** @param index 0 min x, 1 min y, 2 max x, 3 max y; an empty geometry gives NULL */
    private static Function bounds(final int index)
    {
        return new BlobFunction()
        {
            @Override
            void apply(final byte[] blob) throws SQLException
            {
                final double[] bounds = bounds(blob);
                if (bounds == null)
                {
                    result();
                }
                else
                {
                    result(bounds[index]);
                }
            }
        };
    }

    private static ByteOrder order(final byte[] blob)
    {
        // Bit 0 of the flag byte selects the byte order: set means little-endian.
        return (blob[3] & 0x01) != 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    private static int envelopeIndicator(final byte[] blob) throws SQLException
    {
        // Bits 1 to 3 hold the envelope indicator; values 5 to 7 have no entry in ENVELOPE_DOUBLES
        // and are rejected.
        final int indicator = (blob[3] >> 1) & 0x07;
        if (indicator >= ENVELOPE_DOUBLES.length)
        {
            throw new SQLException("Invalid GeoPackage envelope indicator " + indicator);
        }
        return indicator;
    }

    /** @return min x, min y, max x, max y from the header's envelope or else the geometry; null if empty */
    private static double[] bounds(final byte[] blob) throws SQLException
    {
        if (envelopeIndicator(blob) > 0)
        {
            // Every envelope kind begins with min x, max x, min y, max y, so the first four
            // doubles are enough even for the 6- or 8-double kinds; the array is reordered to min
            // x, min y, max x, max y for bounds(int).
            final ByteBuffer header = ByteBuffer.wrap(blob, 8, 32).order(order(blob));
            final double minX = header.getDouble();
            final double maxX = header.getDouble();
            final double minY = header.getDouble();
            final double maxY = header.getDouble();
            return new double[] { minX, minY, maxX, maxY };
        }
        // Without a header envelope the WKB is parsed; JTS gives a null envelope for an empty
        // geometry, which becomes SQL NULL.
        final Envelope envelope = geometry(blob).getEnvelopeInternal();
        return envelope.isNull() ? null
                : new double[] { envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY() };
    }

    private static Geometry geometry(final byte[] blob) throws SQLException
    {
        final int start = 8 + 8 * ENVELOPE_DOUBLES[envelopeIndicator(blob)];
        try
        {
            return new WKBReader().read(Arrays.copyOfRange(blob, start, blob.length));
        }
        catch (ParseException e)
        {
            throw new SQLException("Invalid WKB in GeoPackage geometry: " + e.getMessage(), e);
        }
    }

    /** @return the geometry as a little-endian GeoPackage blob with its envelope (none for a point or empty one) */
    private static byte[] toBlob(final Geometry geometry, final int srid)
    {
        // Output dimension 2 writes only x and y, so any z values in the WKT are dropped.
        final byte[] wkb = new WKBWriter(2, org.locationtech.jts.io.ByteOrderValues.LITTLE_ENDIAN).write(geometry);
        // Points carry no header envelope, since their bounds are the point itself; empty
        // geometries get none and set flag 0x10 instead.
        final boolean envelope = !geometry.isEmpty() && !"Point".equals(geometry.getGeometryType());
        final ByteBuffer buffer = ByteBuffer.allocate(8 + (envelope ? 32 : 0) + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'G').put((byte) 'P').put((byte) 0);
        // Flags are 0x01 for little-endian, 0x02 for envelope indicator 1 (x and y) and 0x10 for
        // empty; a line string gives 0x03, an empty polygon 0x11.
        buffer.put((byte) (0x01 | (envelope ? 0x02 : 0) | (geometry.isEmpty() ? 0x10 : 0)));
        buffer.putInt(srid);
        if (envelope)
        {
            final Envelope e = geometry.getEnvelopeInternal();
            buffer.putDouble(e.getMinX()).putDouble(e.getMaxX()).putDouble(e.getMinY()).putDouble(e.getMaxY());
        }
        return buffer.put(wkb).array();
    }
}
