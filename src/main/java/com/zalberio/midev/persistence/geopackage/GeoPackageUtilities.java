package com.zalberio.midev.persistence.geopackage;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.util.Code;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Converts feature geometries to and from GeoPackage geometry blobs (OGC GeoPackage 1.x, "GP"
 * header, standard WKB). Written blobs are little-endian and carry the geometry's x/y envelope,
 * except for points; the srs_id is the EPSG code of the coordinate system, or 0 (undefined
 * geographic) or -1 (undefined cartesian) without one.
 */
public final class GeoPackageUtilities
{
    private static final byte MAGIC_G = 'G';
    private static final byte MAGIC_P = 'P';

    private static final int FLAG_LITTLE_ENDIAN = 0x01;
    private static final int FLAG_EMPTY = 0x10;
    private static final int FLAG_EXTENDED = 0x20;
    private static final int ENVELOPE_SHIFT = 1;
    private static final int ENVELOPE_MASK = 0x07;

    /** Doubles in the envelope for each envelope indicator 0 to 4. */
    private static final int[] ENVELOPE_DOUBLES = { 0, 4, 6, 6, 8 };

    private GeoPackageUtilities()
    {
    }

    /**
     * @param featureGeometry the geometry
     * @return its GeoPackage blob
     */
    public static byte[] write(IFeatureGeometry featureGeometry)
    {
        final byte[] wkb = WKBUtilities.toWKB(featureGeometry);
        final boolean empty = featureGeometry.isEmpty();
        final boolean envelope = !empty && featureGeometry.getType() != GeometryType.POINT;

        // Header: magic (2), version (1), flags (1), srs_id (4), then 4 envelope doubles (32). A
        // line with 41 WKB bytes gives 8 + 32 + 41 = 81 bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(8 + (envelope ? 32 : 0) + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte 0 stands for GeoPackage version 1.
        buffer.put(MAGIC_G).put(MAGIC_P).put((byte) 0);
        // Bit 0 marks little-endian, bits 1-3 hold envelope indicator 1 (min/max x and y), and bit
        // 4 is set when empty.
        buffer.put((byte) (FLAG_LITTLE_ENDIAN | (envelope ? 1 << ENVELOPE_SHIFT : 0) | (empty ? FLAG_EMPTY : 0)));
        buffer.putInt(srsId(featureGeometry.getCoordSys()));
        if (envelope)
        {
            final Envelope env = featureGeometry.getEnvelope();
            // The order is minx, maxx, miny, maxy, not corner by corner.
            buffer.putDouble(env.getLLX()).putDouble(env.getURX()).putDouble(env.getLLY()).putDouble(env.getURY());
        }
        buffer.put(wkb);
        return buffer.array();
    }

    /**
     * @param spatialInfo the spatial info the read geometry gets
     * @param blob a GeoPackage geometry blob
     * @return the geometry
     * @throws InvalidGeometryException if the blob is no standard GeoPackage geometry
     */
    public static IFeatureGeometry read(SpatialInfo spatialInfo, byte[] blob)
    {
        if (blob.length < 8 || blob[0] != MAGIC_G || blob[1] != MAGIC_P)
        {
            throw new InvalidGeometryException("Invalid GeoPackage geometry: no GP header");
        }
        // The byte is sign-extended, but only masked bits are read below.
        final int flags = blob[3];
        if ((flags & FLAG_EXTENDED) != 0)
        {
            throw new InvalidGeometryException("Unsupported GeoPackage extended geometry");
        }
        final int indicator = (flags >> ENVELOPE_SHIFT) & ENVELOPE_MASK;
        if (indicator >= ENVELOPE_DOUBLES.length)
        {
            throw new InvalidGeometryException("Invalid GeoPackage envelope indicator " + indicator);
        }
        // Indicator 0 gives 8; indicator 1 gives 8 + 32 = 40; 2 and 3 give 56; 4 gives 72.
        final int start = 8 + 8 * ENVELOPE_DOUBLES[indicator];
        if (start >= blob.length)
        {
            throw new InvalidGeometryException("Invalid GeoPackage geometry: no WKB");
        }
        // WKB carries its own byte order, so the header's endian flag and srs_id are not read;
        // spatialInfo sets the system.
        return WKBUtilities.fromWKB(spatialInfo, Arrays.copyOfRange(blob, start, blob.length));
    }

    private static int srsId(CoordSys coordSys)
    {
        final Code code = coordSys.getCodes().getFirstCode("epsg");
        if (code != null)
        {
            try
            {
                return Integer.parseInt(code.getCode());
            }
            catch (NumberFormatException e)
            {
                // not a number: an undefined system below
            }
        }
        return CoordSysUtilities.isProjected(coordSys) || CoordSysUtilities.isEngineering(coordSys) ? -1 : 0;
    }
}
