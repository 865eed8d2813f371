/*
 * Builds a small DTED tile in memory and checks it end to end. dted() writes the UHL, DSI and ACC
 * records, then one data record per longitude line, and record() lays out each fixed-length header
 * record. The first test writes these bytes to a temporary file and opens them through
 * RasterDatasetFactory as a grid, checking cells, georeferencing, value range and drawing. The
 * second reads the same bytes straight through DtedFrame to check lookups at the far edges.
 */
package com.zalberio.midev.raster.dted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.style.GridStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DtedRasterHandlerTest {

    /**
     * Written into the UHL record as two four-digit counts, "00030004", and used as the loop
     * bounds of dted().
     */
    private static final int LON_LINES = 3;
    private static final int LAT_POINTS = 4;

    @TempDir
    Path m_dir;

    /**
     * A tile of 3 longitude lines by 4 latitude points covering 10E-11E, 45N-46N: the image is 3
     * wide and 4 high, north up, the registration comes from the DSI corners, and the void value
     * (signed magnitude 0xFFFF) reads as a null cell.
     */
    @Test
    void readsElevationsOfANonSquareTile() throws IOException {
        File file = Files.write(m_dir.resolve("n45.dt1"), dted()).toFile();
        // No registration is passed, so the transform checked below can only come from the DSI
        // corners in the file.
        IGridFormatDataset grid = (IGridFormatDataset) RasterDatasetFactory.getInstance(null, null, file, StandardCharsets.UTF_8);
        try {
            assertEquals(new Dimension(LON_LINES, LAT_POINTS), grid.getDimension());
            // top row is the northernmost point of each line
            assertEquals(elevation(2, 3), grid.getCellValue(2, 0).getInt());
            assertEquals(elevation(2, 0), grid.getCellValue(2, 3).getInt());
            assertEquals(-5, grid.getCellValue(0, 3).getInt());
            assertTrue(grid.getCellValue(1, 2).isNull());

            DirectPosition pixel = new DirectPosition(10.5, 45.25);
            grid.transform(pixel, pixel);
            // 10.5E is half of the one-degree span across 3 columns, so 0.5 * 3 = 1.5; 45.25N is
            // 0.75 degree below the north edge over 4 rows, so 0.75 * 4 = 3.
            assertEquals(1.5, pixel.getX(), 1e-9);
            assertEquals(3, pixel.getY(), 1e-9);
            assertTrue(grid.isPointWithinGridEnvelope(10.9, 45.1));
            assertFalse(grid.isPointWithinGridEnvelope(11.5, 45.5));
            assertEquals(elevation(2, 3), grid.getMaxCellValue().getInt());
            // The minimum is -5, not the void's -32767, so void cells stay out of the range.
            assertEquals(-5, grid.getMinCellValue().getInt());

            // drawn ten times larger: the void cell is black, its neighbours coloured
            BufferedImage canvas = new BufferedImage(30, 40, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            // Each cell becomes a 10 x 10 pixel block on the 30 x 40 canvas.
            grid.render(g, new DoubleRect(0, 0, 3, 4), new DoubleRect(0, 0, 30, 40), new GridStyle(),
                    RasterInterpolationMode.NEAREST);
            g.dispose();
            // Pixel (15, 25) falls in column 1, row 2, the void cell; (25, 25) and (15, 15) are
            // its neighbours to the right and above.
            assertEquals(0xFF000000, canvas.getRGB(15, 25));
            assertNotEquals(0xFF000000, canvas.getRGB(25, 25));
            assertNotEquals(0xFF000000, canvas.getRGB(15, 15));
            assertEquals(0xFF, canvas.getRGB(25, 5) >>> 24);
        } finally {
            grid.dispose();
        }
    }

    /** Between the last point and the edge there is no point to interpolate with: no value. */
    @Test
    void elevationPastTheLastPointIsNull() throws IOException {
        DtedFrame frame = new DtedFrame(new MemoryCacheImageInputStream(new ByteArrayInputStream(dted())));
        // Arguments are latitude point first, then longitude line: (3, 2) is the north-east corner
        // point, elevation(2, 3).
        assertEquals(elevation(2, 3), frame.elevationAt(LAT_POINTS - 1f, LON_LINES - 1f));
        // Half a point past the last latitude, or below past the last line, gives -32767, the
        // value 0xFFFF reads as.
        assertEquals(-32767, frame.elevationAt(LAT_POINTS - 0.5f, 0f));
        assertEquals(-32767, frame.elevationAt(0f, LON_LINES - 0.5f));
    }

    private static int elevation(int lon, int lat) {
        return 100 * lon + lat + 1;
    }

    private static byte[] dted() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(record(80, "UHL1", 47, String.format(Locale.ROOT, "%04d%04d", LON_LINES, LAT_POINTS)));
        // Four corners at byte 204 of the DSI record, 45N 10E, 46N 10E, 46N 11E and 45N 11E, make
        // a one-degree square.
        out.write(record(648, "DSI", 204, "450000N0100000E460000N0100000E460000N0110000E450000N0110000E"));
        out.write(record(2700, "ACC", 3, ""));
        for (int lon = 0; lon < LON_LINES; lon++) {
            // Each data record holds the sentinel 0xAA, a three-byte block count, the longitude
            // and latitude counts as shorts, the elevations from south to north, and a four-byte
            // checksum written here as zero.
            out.write(0xAA);
            out.write(new byte[] {0, 0, (byte) lon});
            out.writeShort(lon);
            out.writeShort(0);
            for (int lat = 0; lat < LAT_POINTS; lat++) {
                if (lon == 1 && lat == 1) {
                    // 0xFFFF in signed magnitude is -32767, the void value.
                    out.writeShort(0xFFFF);
                } else if (lon == 0 && lat == 0) {
                    // The sign bit plus a magnitude of 5 gives -5; read as two's complement the
                    // same bits would be -32763.
                    out.writeShort(0x8005);
                } else {
                    out.writeShort(elevation(lon, lat));
                }
            }
            out.writeInt(0);
        }
        return bytes.toByteArray();
    }

    /**
     * A fixed-length ASCII record of spaces holding its sentinel and one field at an offset.
     */
    private static byte[] record(int length, String sentinel, int offset, String field) {
        // Filled with spaces so unset fields read as blanks; a field longer than length - offset
        // throws ArrayIndexOutOfBoundsException.
        byte[] record = new byte[length];
        Arrays.fill(record, (byte) ' ');
        System.arraycopy(sentinel.getBytes(StandardCharsets.US_ASCII), 0, record, 0, sentinel.length());
        System.arraycopy(field.getBytes(StandardCharsets.US_ASCII), 0, record, offset, field.length());
        return record;
    }
}
