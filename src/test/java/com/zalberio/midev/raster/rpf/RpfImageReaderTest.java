/*
 * Builds an RPF frame byte by byte, either bare or behind a NITF file header, and reads it both
 * through RpfImageReader and through RasterDatasetFactory. frame() writes the RPF header and a
 * location section listing seven sections by id, length and absolute offset. It then writes those
 * sections in offset order, so each constant below must equal the end of the section before it.
 * nitfHeader() reserves room for the RPF header inside its user-defined data, and shift moves
 * every offset past that prefix.
 */
package com.zalberio.midev.raster.rpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RpfImageReaderTest {

    /**
     * Section offsets in a bare frame, each the previous offset plus its length: 48 + 84 = 132, +
     * 64 = 196, + 6 = 202, + 14 = 216, + 31 = 247, + 150 = 397.
     */
    private static final int LOCATION = 48;
    private static final int COVERAGE = 132;
    private static final int COMPRESSION = 196;
    private static final int COLOR_GRAY = 202;
    private static final int COLORMAP = 216;
    private static final int MASK = 247;
    private static final int LOOKUP = 397;
    /**
     * The lookup section is 62 bytes of tables plus a codebook of 4096 four-byte entries.
     */
    private static final int SPATIAL = LOOKUP + 62 + 4096 * 4;

    @TempDir
    Path m_dir;

    /**
     * A CADRG frame (NITF file) of one stored subframe (the other 35 masked): its first 8 x 4
     * pixels are 4 red then 4 white, from codebook entries 0 and 1; masked subframes show the last
     * colour. A bare RPF frame opens as a CIB frame too.
     */
    @Test
    void readsAVectorQuantizedFrame() throws IOException {
        File file = Files.write(m_dir.resolve("frame.gn2"), frame(true)).toFile();

        RpfImageReader reader = new RpfImageReader(file);
        try {
            Raster tile = reader.readTileRaster(0, 0, 0);
            // Pixels 0 to 3 of each row come from code 0 (red, index 0) and 4 to 7 from code 1
            // (white, index 1); from 8 on, the spatial data is zero again.
            assertEquals(0, tile.getSample(3, 3, 0));
            assertEquals(1, tile.getSample(4, 0, 0));
            assertEquals(0, tile.getSample(8, 0, 0));
            // Tile (0, 1) is the second subframe across, starting at x = 256; it is masked, so it
            // holds colour index 1, the last of the two colours.
            Raster masked = reader.readTileRaster(0, 1, 0);
            assertEquals(256, masked.getMinX());
            assertEquals(1, masked.getSample(300, 10, 0));
            // From the coverage corners: longitude 10 to 11, latitude 45 to 46.
            assertEquals(new Rectangle2D.Double(10, 45, 1, 1), reader.getGeographicsBounds());
        } finally {
            reader.dispose();
        }

        IRasterDataset raster = RasterDatasetFactory.getInstance(null, null, file, StandardCharsets.UTF_8);
        try {
            // Six by six subframes of 256 pixels each.
            assertEquals(new Dimension(1536, 1536), raster.getDimension());
            BufferedImage canvas = new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            ((IRasterFormatDataset) raster).render(g, new DoubleRect(0, 0, 8, 4), new DoubleRect(0, 0, 16, 8), null,
                    RasterInterpolationMode.NEAREST);
            g.dispose();
            assertEquals(Color.RED.getRGB(), canvas.getRGB(7, 7));
            assertNotEquals(Color.RED.getRGB(), canvas.getRGB(8, 0));
        } finally {
            raster.dispose();
        }
        // The same frame without the NITF prefix, named as a CIB frame and opened with a null
        // charset.
        File cib = Files.write(m_dir.resolve("frame.i12"), frame(false)).toFile();
        assertEquals(new Dimension(1536, 1536), RasterDatasetFactory.getInstance(null, null, cib, null).getDimension());
    }

    /** A tile other than the first, read as an image, holds its own pixels: the last colour. */
    @Test
    void tileImageBeyondTheFirstHoldsItsPixels() throws IOException {
        File file = Files.write(m_dir.resolve("frame.gn2"), frame(true)).toFile();

        RpfImageReader reader = new RpfImageReader(file);
        try {
            // Read as an image rather than a raster, the masked tile still comes out in the last
            // colour, white.
            assertEquals(Color.WHITE.getRGB(), reader.readTile(0, 1, 0).getRGB(10, 10));
        } finally {
            reader.dispose();
        }
    }

    /**
     * An RPF frame, big endian: the RPF header, either bare at the start of the file or inside a
     * NITF file header (its RPFHDR user-defined data), then the location section and the
     * sections it points to.
     */
    private static byte[] frame(boolean nitf) {
        byte[] nitfHeader = nitf ? nitfHeader() : new byte[0];
        // The RPF header fills 48 of the last 53 bytes of the NITF header, and the other 5 are
        // written after it, so sections start nitfHeader.length - 48 bytes later than in a bare
        // frame.
        int shift = nitf ? nitfHeader.length - 48 : 0;
        ByteBuffer buffer = ByteBuffer.allocate(shift + SPATIAL + 6144);
        // Copies the NITF header except its last 53 bytes: the 48 reserved for the RPF header and
        // the 5-digit field after it.
        buffer.put(nitfHeader, 0, nitf ? nitfHeader.length - 53 : 0);
        // The 48-byte RPF header: byte 0 marks big endian, 48 is its own length, and its last
        // field is the absolute offset of the location section.
        buffer.put((byte) 0).putShort((short) 48).put(pad("FRAME.GN2", 12)).put((byte) 0).put(pad("MIL-C-89038", 15))
                .put(pad("19940101", 8)).put(pad("U", 1)).put(pad("US", 2)).put(pad("", 2)).putInt(LOCATION + shift);
        if (nitf) {
            // The empty extended header length that follows the user-defined data in the NITF
            // header.
            buffer.put(pad("00000", 5));
        }
        int[][] records = {{130, 64, COVERAGE}, {131, 6, COMPRESSION}, {132, 62 + 4096 * 4, LOOKUP},
            {134, 14, COLOR_GRAY}, {135, 31, COLORMAP}, {138, 150, MASK}, {140, 6144, SPATIAL}};
        // The location section header: a 14-byte header, the table at offset 14, and seven records
        // of 10 bytes each, 70 in all.
        buffer.putShort((short) 14).putInt(14).putShort((short) records.length).putShort((short) 10).putInt(70);
        for (int[] record : records) {
            // Each record gives a section id, its length and its absolute file offset, shifted
            // like the others.
            buffer.putShort((short) record[0]).putInt(record[1]).putInt(record[2] + shift);
        }
        // Four corners as latitude, longitude pairs: 46N 10E, 45N 10E, 46N 11E, 45N 11E.
        buffer.putDouble(46).putDouble(10).putDouble(45).putDouble(10).putDouble(46).putDouble(11).putDouble(45).putDouble(11);
        buffer.putShort((short) 1).putShort((short) 4).putShort((short) 0);
        buffer.put((byte) 1).put((byte) 0).put(pad("", 12));
        buffer.putInt(6).putShort((short) 17);
        // 23 is where the eight colour bytes start inside this 31-byte section: 6 + 17.
        buffer.putShort((short) 1).putInt(2).put((byte) 4).putShort((short) 0).putInt(23).putInt(0);
        // Two four-byte colours, red and white, at indexes 0 and 1.
        buffer.put(new byte[] {(byte) 255, 0, 0, 0, (byte) 255, (byte) 255, (byte) 255, 0});
        buffer.putShort((short) 4).putShort((short) 0).putShort((short) 0);
        // Subframe 0 is stored at offset 0 of the spatial data, and the 35 others are marked -1,
        // as masked.
        buffer.putInt(0);
        for (int i = 1; i < 36; i++) {
            buffer.putInt(-1);
        }
        buffer.putInt(6).putShort((short) 14);
        // Four lookup tables of 4096 four-value 8-bit records, all at offset 62, so all four rows
        // of a 4 x 4 block get the same codebook entry.
        for (int i = 0; i < 4; i++) {
            buffer.putShort((short) i).putInt(4096).putShort((short) 4).putShort((short) 8).putInt(62);
        }
        byte[] codebook = new byte[4096 * 4];
        // Entry 0 stays all zero and entry 1 (bytes 4 to 7) is all ones.
        Arrays.fill(codebook, 4, 8, (byte) 1);
        buffer.put(codebook);
        // Two 12-bit codes, 0 and 1, packed in three bytes; the rest of the 6144 bytes (64 x 64
        // codes of 12 bits) stays zero, which is code 0.
        buffer.put(new byte[] {0, 0, 1});
        return buffer.array();
    }

    /**
     * A NITF 2.1 file header without images whose user-defined data is the RPFHDR extension (its
     * 48 bytes are left for the RPF header), followed by an empty extended header.
     */
    private static byte[] nitfHeader() {
        String head = "NITF02.1003BF01" + String.format("%-104s", "") + "U" + String.format("%-160s", "")
                + String.format("%-6s", "") + "00000" + "00000" + "0";
        String tail = String.format("%-42s", "");
        // Sums the text, the three binary bytes, the 12- and 6-digit length fields, six 3-digit
        // counts, the user-defined data (5-digit length, 3-digit overflow, 11 bytes of tag and
        // length, 48 data bytes) and a final 5-digit field.
        int length = head.length() + 3 + tail.length() + 12 + 6 + 6 * 3 + 5 + 3 + 11 + 48 + 5;
        byte[] bytes = new byte[length];
        // The header length field holds the full array length; 00062 is 3 + 6 + 5 + 48.
        byte[] text = (head + "   " + tail + String.format(Locale.ROOT, "%012d%06d", 0, length) + "000000000000000000" + "00062" + "000"
                + "RPFHDR" + "00048").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, bytes, 0, text.length);
        // The three bytes after head are written as spaces in the text and then set to binary
        // zero.
        bytes[head.length()] = 0;
        bytes[head.length() + 1] = 0;
        bytes[head.length() + 2] = 0;
        return bytes;
    }

    private static byte[] pad(String text, int length) {
        // Left-justified and padded with spaces; text longer than length is not cut, which would
        // shift every field after it.
        return String.format("%-" + length + "s", text).getBytes(StandardCharsets.US_ASCII);
    }
}
