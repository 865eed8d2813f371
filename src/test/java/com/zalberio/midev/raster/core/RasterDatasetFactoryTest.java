/*
 * Opens raster files through RasterDatasetFactory and draws them with IRasterFormatDataset.render
 * from a source rectangle given by its corners to a target rectangle on a Graphics2D. Each drawing
 * test checks pixel colours at points traced back through the scale, with nearest or bilinear
 * sampling. A control-point registration is checked by transforming a map position to a pixel.
 * Unknown and native-only extensions must be refused with RasterRuntimeException. A least-squares
 * fit of four control points is checked, and a collinear set must be rejected.
 */
package com.zalberio.midev.raster.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RasterDatasetFactoryTest {

    @TempDir
    Path m_dir;

    /**
     * A 4 x 2 PNG, red on the left half and blue on the right, opened by extension through the
     * ImageIO handler and drawn ten times larger.
     */
    @Test
    void opensAndDrawsAPngRaster() throws IOException {
        BufferedImage png = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                png.setRGB(x, y, x < 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
            }
        }
        File file = m_dir.resolve("image.PNG").toFile();
        ImageIO.write(png, "png", file);
        // Map x 100 to 104 matches pixel x 0 to 4, and map y 20 down to 18 matches pixel y 0 to 2,
        // so pixel = (x − 100, 20 − y).
        RasterRegistrationInfo registration = new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(100, 20), new DirectPosition(104, 20), new DirectPosition(100, 18)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(4, 0), new DirectPosition(0, 2)));

        IRasterDataset raster = RasterDatasetFactory.getInstance(null, registration, file, StandardCharsets.UTF_8);
        try {
            assertEquals(new Dimension(4, 2), raster.getDimension());
            assertEquals("image.PNG", raster.getFileName());
            DirectPosition pixel = raster.getRasterRegistrationInfo().getMapToRasterTransform()
                    .transform(new DirectPosition(103, 19), new DirectPosition());
            // (103, 19) gives (103 − 100, 20 − 19) = (3, 1).
            assertEquals(3, pixel.getX(), 1e-9);
            assertEquals(1, pixel.getY(), 1e-9);

            // The scale is ten, so canvas (5, 10) maps to image (0.5, 1) and (15, 5) to (1.5,
            // 0.5), both red; (25, 15) and (35, 10) map to x 2.5 and 3.5, both blue.
            BufferedImage canvas = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            ((IRasterFormatDataset) raster).render(g, new DoubleRect(0, 0, 4, 2), new DoubleRect(0, 0, 40, 20), null,
                    RasterInterpolationMode.NEAREST);
            g.dispose();
            assertEquals(Color.RED.getRGB(), canvas.getRGB(5, 10));
            assertEquals(Color.RED.getRGB(), canvas.getRGB(15, 5));
            assertEquals(Color.BLUE.getRGB(), canvas.getRGB(25, 15));
            assertEquals(Color.BLUE.getRGB(), canvas.getRGB(35, 10));
        } finally {
            raster.dispose();
        }
    }

    /**
     * A .jai file is read to a BufferedImage: drawn whole, then the two middle cells of its top row,
     * ten times larger.
     */
    @Test
    void drawsAJaiRasterWholeAndInPart() throws IOException {
        BufferedImage jai = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            // Only row 0 is painted; row 1 keeps the zero pixels of a new image, which read as
            // opaque black.
            jai.setRGB(x, 0, x < 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
        }
        File file = m_dir.resolve("image.jai").toFile();
        // The file is PNG data under a .jai name, so the handler is chosen by extension, not by
        // content.
        ImageIO.write(jai, "png", file);
        IRasterFormatDataset raster = (IRasterFormatDataset) RasterDatasetFactory.getInstance(null, null, file, null);

        BufferedImage whole = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        // A null source rectangle draws the whole image.
        raster.render(whole.createGraphics(), null, new DoubleRect(0, 0, 40, 20), null, RasterInterpolationMode.NEAREST);
        assertEquals(Color.RED.getRGB(), whole.getRGB(15, 5));
        assertEquals(Color.BLUE.getRGB(), whole.getRGB(25, 5));
        assertEquals(Color.BLACK.getRGB(), whole.getRGB(35, 15));
        BufferedImage part = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
        // Source corners (1, 0) to (3, 1) span two cells, scaled ten times into 20 x 10: part (5,
        // 5) maps to cell 1 (red) and (15, 5) to cell 2 (blue).
        raster.render(part.createGraphics(), new DoubleRect(1, 0, 3, 1), new DoubleRect(0, 0, 20, 10), null,
                RasterInterpolationMode.NEAREST);
        assertEquals(Color.RED.getRGB(), part.getRGB(5, 5));
        assertEquals(Color.BLUE.getRGB(), part.getRGB(15, 5));
    }

    /** A red PNG drawn ten times larger with bilinear interpolation stays red up to its edges. */
    @Test
    void bilinearDrawingKeepsTheEdgeColour() throws IOException {
        BufferedImage png = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 4, 2);
        File file = m_dir.resolve("red.png").toFile();
        ImageIO.write(png, "png", file);
        IRasterFormatDataset raster = (IRasterFormatDataset) RasterDatasetFactory.getInstance(null, null, file, null);
        BufferedImage canvas = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        // With every source pixel red, the corner pixels stay pure red only if the edges are not
        // blended with anything outside the image.
        raster.render(canvas.createGraphics(), null, new DoubleRect(0, 0, 40, 20), null, RasterInterpolationMode.BILINEAR);
        assertEquals(Color.RED.getRGB(), canvas.getRGB(0, 0));
        assertEquals(Color.RED.getRGB(), canvas.getRGB(39, 19));
    }

    @Test
    void unknownAndNativeOnlyTypesAreRefused() throws IOException {
        File unknown = Files.write(m_dir.resolve("raster.xyz"), new byte[] {1, 2, 3}).toFile();
        assertThrows(RasterRuntimeException.class,
                () -> RasterDatasetFactory.getInstance(null, null, unknown, StandardCharsets.UTF_8));
        // No ECW or MrSID decoder is built in: on any server the file is refused as unsupported.
        File ecw = Files.write(m_dir.resolve("raster.ecw"), new byte[] {1, 2, 3}).toFile();
        assertThrows(RasterRuntimeException.class,
                () -> RasterDatasetFactory.getInstance(null, null, ecw, StandardCharsets.UTF_8));
        File sid = Files.write(m_dir.resolve("raster.sid"), new byte[] {1, 2, 3}).toFile();
        assertThrows(RasterRuntimeException.class,
                () -> RasterDatasetFactory.getInstance(null, null, sid, StandardCharsets.UTF_8));
    }

    /**
     * Four control points that do not fit one affine exactly give the least-squares mapping; a
     * collinear set gives none.
     */
    @Test
    void registrationFitsControlPoints() {
        // The x fit gives 0, 100, 0, 102 at the four corners; a least-squares affine fit with a
        // constant term returns the mean at the centroid (5, 5), so x = 202 / 4 = 50.5 and y = 200
        // / 4 = 50.
        RasterRegistrationInfo registration = new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(10, 0), new DirectPosition(0, 10),
                        new DirectPosition(10, 10)),
                Arrays.asList(new DirectPosition(0, 100), new DirectPosition(100, 100), new DirectPosition(0, 0),
                        new DirectPosition(102, 0)));
        DirectPosition pixel = registration.getMapToRasterTransform().transform(new DirectPosition(5, 5), new DirectPosition());
        assertEquals(50.5, pixel.getX(), 1e-9);
        assertEquals(50, pixel.getY(), 1e-9);

        // Three points on one line leave the affine fit undetermined, and the constructor throws.
        assertThrows(IllegalArgumentException.class, () -> new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(1, 1), new DirectPosition(2, 2)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(1, 0), new DirectPosition(0, 1))));
    }
}
