/*
 * Builds tiny NITF files in memory, then reads them back both through NitfPlanarImage over
 * NitfImageReader and through RasterDatasetFactory. The nitf helper assembles a file header, one
 * image subheader and the raw PIXELS bytes. Tests vary only the version string and, for version
 * 2.0, a downgrade event. Each test writes its bytes into the JUnit temporary folder and disposes
 * what it opens in a finally block.
 */
package com.zalberio.midev.raster.nitf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NitfRasterHandlerTest {

    /** Two 2 x 2 blocks side by side, one grey band, block after block. */
    private static final byte[] PIXELS = {10, 20, 30, 40, 50, 60, 70, 80};

    /**
     * JUnit injects a fresh temporary folder for each test.
     */
    @TempDir
    Path m_dir;

    @Test
    void readsABlockedGreyImage() throws IOException {
        File file = Files.write(m_dir.resolve("image.ntf"), nitf("NITF02.10")).toFile();

        NitfPlanarImage image = new NitfPlanarImage(new NitfImageReader(file));
        try {
            Raster data = image.getData();
            // The blocks are stored one after the other: the left block holds 10,20 / 30,40 and
            // the right block 50,60 / 70,80. So image (1,0) is 20, image (2,0) is the right
            // block's first value 50, and image (3,1) is its last value 80.
            assertEquals(20, data.getSample(1, 0, 0));
            assertEquals(50, data.getSample(2, 0, 0));
            assertEquals(30, data.getSample(0, 1, 0));
            assertEquals(80, data.getSample(3, 1, 0));
        } finally {
            image.dispose();
        }

        // Even with a null coordinate system and null registration, the factory is expected to
        // return a dataset of 4 x 2 pixels.
        IRasterDataset raster = RasterDatasetFactory.getInstance(null, null, file, StandardCharsets.UTF_8);
        try {
            assertEquals(new Dimension(4, 2), raster.getDimension());
            // An 8 x 4 canvas doubles each source pixel in both directions under nearest-neighbour
            // interpolation.
            BufferedImage canvas = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            ((IRasterFormatDataset) raster).render(g, new DoubleRect(0, 0, 4, 2), new DoubleRect(0, 0, 8, 4), null,
                    RasterInterpolationMode.NEAREST);
            g.dispose();
            // the darkest block pixel top left, the brightest bottom right
            assertTrue((canvas.getRGB(0, 0) & 0xFF) < (canvas.getRGB(5, 0) & 0xFF));
            assertTrue((canvas.getRGB(5, 0) & 0xFF) < (canvas.getRGB(7, 3) & 0xFF));
        } finally {
            raster.dispose();
        }
    }

    @Test
    void secondTileStartsAtItsOffset() throws IOException {
        File file = Files.write(m_dir.resolve("tiles.ntf"), nitf("NITF02.10")).toFile();

        NitfPlanarImage image = new NitfPlanarImage(new NitfImageReader(file));
        try {
            // Tile (1, 0) is the second block along x. Its raster keeps image coordinates, so it
            // starts at x 2, not 0.
            Raster tile = image.getTile(1, 0);
            assertEquals(2, tile.getMinX());
            assertEquals(0, tile.getMinY());
            assertEquals(50, tile.getSample(2, 0, 0));
            assertEquals(80, tile.getSample(3, 1, 0));
        } finally {
            image.dispose();
        }
    }

    @Test
    void readsAVersion20ImageWithADowngradeEvent() throws IOException {
        // In the version 2.0 layout the subheader grows by the 40-character event. Reading must
        // still find the same size and the same pixels.
        File file = Files.write(m_dir.resolve("event.ntf"), nitf("NITF02.00", "downgrade on event")).toFile();

        NitfPlanarImage image = new NitfPlanarImage(new NitfImageReader(file));
        try {
            assertEquals(4, image.getWidth());
            assertEquals(2, image.getHeight());
            Raster data = image.getData();
            assertEquals(20, data.getSample(1, 0, 0));
            assertEquals(80, data.getSample(3, 1, 0));
        } finally {
            image.dispose();
        }
    }

    @Test
    void otherMajorVersionIsRefused() throws IOException {
        File file = Files.write(m_dir.resolve("old.ntf"), nitf("NITF01.10")).toFile();
        // Major version 01 is rejected with IOException as soon as the factory opens the file.
        assertThrows(IOException.class, () -> RasterDatasetFactory.getInstance(null, null, file, StandardCharsets.UTF_8));
    }

    /**
     * A file header with one image, the image subheader (uncompressed, blocked, one 8-bit band)
     * and the pixels, field by field in the lengths NitfHeader and NitfImageSubheader read.
     */
    private static byte[] nitf(String version) throws IOException {
        return nitf(version, null);
    }

    /**
     * As above; a downgrade event other than null is written in the version 2.0 layout, the
     * subheader's downgrade field "999998" followed by the 40-character event.
     */
    private static byte[] nitf(String version, String downgradeEvent) throws IOException {
        StringBuilder sub = new StringBuilder();
        // Among the padded fields are 2 rows and 4 columns, NC for no compression and one band.
        // Block mode B follows, then 2 blocks per row and 1 per column of 2 x 2 pixels each, at 8
        // bits per pixel.
        sub.append("IM").append(pad("", 10 + 14 + 17 + 80)).append("U").append(pad("", 2 + 11 + 2 + 20 + 2 + 8 + 4))
                .append(" ").append(pad("", 8 + 43 + 1 + 40 + 1 + 8 + 9))
                .append(downgradeEvent == null ? pad("", 6) : "999998" + pad(downgradeEvent, 40)).append("0").append(pad("", 42))
                .append("00000002").append("00000004").append("INT").append(pad("MONO", 8)).append(pad("VIS", 8))
                .append("08").append("R").append(" ").append("0").append("NC").append("1")
                .append(pad("M", 2)).append(pad("", 6)).append("N").append(pad("", 3)).append("0")
                .append("0").append("B").append("0002").append("0001").append("0002").append("0002").append("08")
                .append("001").append("000").append("0000000000").append("1.0 ").append("00000").append("00000");
        StringBuilder head = new StringBuilder();
        // The file header up to the background bytes: version, complexity level, system type, then
        // blank padded fields.
        head.append(version).append("03").append("BF01").append(pad("", 10 + 14 + 80)).append("U")
                .append(pad("", 40 + 40 + 40 + 20 + 20)).append(pad("", 6)).append("00000").append("00000").append("0");
        String tail = pad("", 24 + 18);
        // Counts head, the three binary bytes and the tail, then the 12-digit file length, the
        // 6-digit header length, the 3-digit image count and the 6 + 10 digit lengths of the
        // single image, followed by 25 zeros for the remaining counts. This total must equal the
        // bytes written before sub for the subheader to start at headerLength.
        int headerLength = head.length() + 3 + tail.length() + 12 + 6 + 3 + 16 + 3 * 5 + 5 + 5;
        int fileLength = headerLength + sub.length() + PIXELS.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        // Three binary bytes fill the three-byte field that sits between head and tail.
        out.write(new byte[] {0, 0, 0});
        out.write((tail + String.format(Locale.ROOT, "%012d%06d001%06d%010d0000000000000000000000000", fileLength, headerLength,
                sub.length(), PIXELS.length)).getBytes(StandardCharsets.US_ASCII));
        out.write(sub.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(PIXELS);
        return out.toByteArray();
    }

    private static String pad(String text, int length) {
        // Left-justifies the text and pads it with spaces to the given length. Longer text is not
        // cut.
        return String.format("%-" + length + "s", text);
    }
}
