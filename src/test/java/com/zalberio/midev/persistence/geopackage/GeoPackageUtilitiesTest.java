/*
 * Writes a two-point line as a GeoPackage geometry blob, checks its header bytes, reads it back,
 * and checks that a corrupted magic byte is rejected.
 */
package com.zalberio.midev.persistence.geopackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class GeoPackageUtilitiesTest
{
    /**
     * Web Mercator, whose code 3857 the blob header must carry as its SRS id.
     */
    private static final SpatialInfo SI = new SpatialInfo(CoordSysConstants.projected3857);

    @Test
    void lineWithEnvelopeHeaderRoundTrip()
    {
        DirectPositionArray dpa = new DirectPositionArray();
        dpa.add(new DirectPosition(1, 2));
        dpa.add(new DirectPosition(5, -3));
        byte[] blob = GeoPackageUtilities.write(new MultiCurve(SI, new Curve(SI, new LineString(SI, dpa))));

        // The header is read little-endian because its flags byte declares that byte order.
        ByteBuffer header = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('G', header.get());
        assertEquals('P', header.get());
        assertEquals(0, header.get());
        assertEquals(0x03, header.get()); // little endian, x/y envelope
        assertEquals(3857, header.getInt());
        assertEquals(1, header.getDouble()); // min x, max x, min y, max y
        assertEquals(5, header.getDouble());
        // The envelope order is min x, max x, min y, max y, so after 1 and 5 comes the min y of
        // -3; max y is not read.
        assertEquals(-3, header.getDouble());

        IMultiCurve read = (IMultiCurve) GeoPackageUtilities.read(SI, blob);
        // The second control point must come back as (5, -3).
        assertEquals(new DirectPosition(5, -3), read.iterator().next().asLineString().getControlPoint(1, new DirectPosition()));

        // Replacing the leading 'G' breaks the magic bytes, and read is expected to reject the
        // blob with InvalidGeometryException.
        blob[0] = 'X';
        assertThrows(InvalidGeometryException.class, () -> GeoPackageUtilities.read(SI, blob));
    }
}
