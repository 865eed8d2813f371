/*
 * Writes grids in the layout grid() produces to a temporary folder and opens them through
 * RasterDatasetFactory. grid() fills a 1024-byte little-endian header at fixed offsets (id,
 * version, size, value range, coordinate system text, colour inflections) and appends six float
 * cells. The classified test replaces the cells with bytes and a class dictionary, and the last
 * test checks that an unknown version is refused.
 */
package com.zalberio.midev.raster.nwgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.style.GridStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NWGridRasterHandlerTest {

    @TempDir
    Path m_dir;

    /**
     * A numeric 3 x 2 grid of floats, 1 2 3 / null 5 6, coloured from 0 (red) to 20 (blue).
     */
    @Test
    void readsCellsAndDrawsANumericGrid() throws IOException {
        File file = Files.write(m_dir.resolve("grid.grd"), grid("HGPC1", 2.0f)).toFile();
        RasterRegistrationInfo registration = new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 2), new DirectPosition(3, 2), new DirectPosition(0, 0)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(3, 0), new DirectPosition(0, 2)));
        IGridFormatDataset grid = (IGridFormatDataset) RasterDatasetFactory.getInstance(null, registration, file, null);

        assertEquals(new Dimension(3, 2), grid.getDimension());
        assertTrue(grid.isNumeric());
        // Row 0 is 1 2 3 and row 1 is null 5 6, in the order the floats were written.
        assertEquals(2.0, grid.getCellValue(1, 0).getDouble());
        assertEquals(6.0, grid.getCellValue(2, 1).getDouble());
        assertTrue(grid.getCellValue(0, 1).isNull());
        // 1.0 matches the minimum stored at offset 53 of the header.
        assertEquals(1.0, grid.getMinCellValue().getDouble());
        // Inflection 1 is the second colour stop written at offset 516: 20, blue.
        assertEquals(20.0, grid.getInflections(null).get(1).getValue().getDouble());

        BufferedImage canvas = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        grid.render(g, new DoubleRect(0, 0, 3, 2), new DoubleRect(0, 0, 30, 20), new GridStyle(), RasterInterpolationMode.NEAREST);
        g.dispose();
        // At ten pixels per cell, (5, 5) is column 0, row 0, value 1, near the red end of the 0 to
        // 20 ramp.
        int one = canvas.getRGB(5, 5);
        assertEquals(0xFF, one >>> 24);
        assertTrue(((one >> 16) & 0xFF) > (one & 0xFF), "1 of 20 leans to red");

        BufferedImage part = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        // Corners (1, 0) and (3, 2) select columns 1 and 2, each 10 pixels wide, so (5, 15) is the
        // 5 and (15, 15) is the 6 drawn at (25, 15) on the full canvas.
        grid.render(part.createGraphics(), new DoubleRect(1, 0, 3, 2), new DoubleRect(0, 0, 20, 20), new GridStyle(),
                RasterInterpolationMode.NEAREST);
        assertEquals(0xFF, part.getRGB(5, 15) >>> 24, "5, not the null beside it");
        assertEquals(canvas.getRGB(25, 15), part.getRGB(15, 15));
    }

    /**
     * A classified 3 x 2 byte grid whose two classes carry numbers: the classes and colours are
     * read from its dictionary.
     */
    @Test
    void readsTheClassesOfANumericallyClassifiedGrid() throws IOException {
        // Room for the header, six one-byte cells, a two-byte class count and two 15-byte class
        // entries.
        ByteBuffer buffer = ByteBuffer.allocate(1024 + 6 + 2 + 2 * 15).order(ByteOrder.LITTLE_ENDIAN);
        // Copies grid()'s header except its last byte, which is set to 18 instead of 2; the cells
        // start at 1024.
        buffer.put(grid("HGPC8", 2.0f), 0, 1023).put((byte) 18);
        // Class numbers per cell: 1 2 1 / 0 2 2.
        buffer.put(new byte[] {1, 2, 1, 0, 2, 2});
        buffer.putShort((short) 2);
        // Each entry is a class number as a short, five bytes, then that class's number as a
        // double (100.5 and 200).
        buffer.putShort((short) 1).put((byte) 0).put((byte) 255).put((byte) 0).put((byte) 0).put((byte) 0).putDouble(100.5);
        // The one nonzero colour byte of class 2, 255, sits where the assertion below reads blue.
        buffer.putShort((short) 2).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 255).put((byte) 0).putDouble(200);
        File file = Files.write(m_dir.resolve("classes.grd"), buffer.array()).toFile();
        IGridFormatDataset grid = (IGridFormatDataset) RasterDatasetFactory.getInstance(null, null, file, null);

        assertEquals(2, grid.getInflections(null).size());
        assertEquals(Color.BLUE, grid.getInflections(null).get(1).getColor());
    }

    @Test
    void unknownVersionIsRefused() throws IOException {
        // Version 7.0, where the grids that open use 2.0.
        File file = Files.write(m_dir.resolve("bad.grd"), grid("HGPC1", 7.0f)).toFile();
        assertThrows(RasterRuntimeException.class, () -> RasterDatasetFactory.getInstance(null, null, file, null));
    }

    /**
     * The 1024-byte header at the offsets NWGrid reads (little endian), then the cells row by row.
     */
    public static byte[] grid(String id, float version) {
        // The header is exactly 1024 bytes, and six 4-byte floats follow it.
        ByteBuffer buffer = ByteBuffer.allocate(1024 + 6 * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(id.getBytes(StandardCharsets.US_ASCII)).putFloat(version);
        // 3 columns, 2 rows.
        buffer.putShort((short) 3).putShort((short) 2);
        buffer.putDouble(0).putDouble(2).putDouble(0).putDouble(1);
        // Skips bytes left zero; offset 53 holds the minimum and maximum cell, 1 and 6.
        buffer.position(53);
        buffer.putFloat(1).putFloat(6);
        buffer.position(256);
        buffer.put("CoordSys NonEarth Units \"m\"".getBytes(StandardCharsets.US_ASCII));
        // Inflection count at 516, then for each stop a float value and three RGB bytes: 0 red, 20
        // blue.
        buffer.position(516);
        buffer.putShort((short) 2);
        buffer.putFloat(0).put((byte) 255).put((byte) 0).put((byte) 0);
        buffer.putFloat(20).put((byte) 0).put((byte) 0).put((byte) 255);
        buffer.position(1023);
        buffer.put((byte) 2);
        // -2.0E37f is the cell read back as null at column 0, row 1.
        buffer.putFloat(1).putFloat(2).putFloat(3).putFloat(-2.0E37f).putFloat(5).putFloat(6);
        return buffer.array();
    }
}
