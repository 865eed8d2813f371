/*
 * Writes MIGrid files to a temporary folder and opens them through RasterDatasetFactory as grids.
 * grid() builds the little-endian layout: a magic string, bounds and counts, a 255-entry colour
 * table, 256 bytes of coordinate system text, a strip index and run-length coded cells. The
 * uncompressed test reuses its header and appends raw cells. The last test gives it an inflection
 * count larger than the table.
 */
package com.zalberio.midev.raster.migrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

class MIGridRasterHandlerTest {

    @TempDir
    Path m_dir;

    /**
     * A 3 x 2 run-length compressed grid, values 5 5 7 / null 9 11, coloured from 0 (red) to 20
     * (blue) with transparent nulls.
     */
    @Test
    void readsCellsAndDrawsACompressedGrid() throws IOException {
        // Builds the grid with two inflections and one strip.
        File file = Files.write(m_dir.resolve("grid.mig"), grid((short) 2, 1)).toFile();
        // The two lists pair the corners (0, 2), (3, 2) and (0, 0) with (0, 0), (3, 0) and (0, 2);
        // y is flipped between them, so row 0 is the top of the 3 x 2 extent.
        RasterRegistrationInfo registration = new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 2), new DirectPosition(3, 2), new DirectPosition(0, 0)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(3, 0), new DirectPosition(0, 2)));
        IGridFormatDataset grid = (IGridFormatDataset) RasterDatasetFactory.getInstance(null, registration, file,
                StandardCharsets.UTF_8);

        assertEquals(new Dimension(3, 2), grid.getDimension());
        assertEquals(5.0, grid.getCellValue(1, 0).getDouble());
        assertEquals(7.0, grid.getCellValue(2, 0).getDouble());
        assertTrue(grid.getCellValue(0, 1).isNull());
        assertEquals(11.0, grid.getCellValue(2, 1).getDouble());
        // Column 3 is past the 3-wide grid, and the lookup returns null rather than throwing.
        assertNull(grid.getCellValue(3, 0));
        assertEquals(11.0, grid.getMaxCellValue().getDouble());
        // Only the two entries named by the header count are used, not all 255 in the table.
        assertEquals(2, grid.getInflections(null).size());

        BufferedImage canvas = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        grid.render(g, new DoubleRect(0, 0, 3, 2), new DoubleRect(0, 0, 30, 20), new GridStyle(), RasterInterpolationMode.NEAREST);
        g.dispose();
        // At ten pixels per cell, (5, 15) is column 0, row 1, the null cell, which is drawn fully
        // transparent.
        assertEquals(0, canvas.getRGB(5, 15) >>> 24);
        int eleven = canvas.getRGB(25, 15);
        assertEquals(0xFF, eleven >>> 24);
        // 11 lies past the middle of the 0 to 20 ramp, so blue outweighs red; 5 lies before the
        // middle.
        assertTrue((eleven & 0xFF) > ((eleven >> 16) & 0xFF), "11 of 20 leans to blue");
        int five = canvas.getRGB(5, 5);
        assertTrue(((five >> 16) & 0xFF) > (five & 0xFF), "5 of 20 leans to red");

        BufferedImage part = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        // The source corners (1, 0) and (3, 2) cover only columns 1 and 2, each now 10 of the 20
        // pixels wide, so (5, 15) shows the 9 and (15, 15) the 11.
        grid.render(part.createGraphics(), new DoubleRect(1, 0, 3, 2), new DoubleRect(0, 0, 20, 20), new GridStyle(),
                RasterInterpolationMode.NEAREST);
        assertEquals(0xFF, part.getRGB(5, 15) >>> 24, "9, not the null beside it");
        assertEquals(eleven, part.getRGB(15, 15));
    }

    /**
     * The same cells stored uncompressed (raw longs, no strip index) are read one by one.
     */
    @Test
    void readsCellsOfAnUncompressedGrid() throws IOException {
        // 4416 bytes is the header up to the end of the coordinate system text (8 + 48 + 12 + 8 +
        // 4 + 255 * 16 + 256); the strip index and coded cells are dropped, and six raw ints
        // follow.
        ByteBuffer buffer = ByteBuffer.allocate(4416 + 6 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 70 is the second of the four header shorts, which grid() writes as 2; here it
        // becomes 1 to go with the uncompressed layout.
        buffer.put(grid((short) 2, 1), 0, 4416).putShort(70, (short) 1);
        // Integer.MIN_VALUE is again the null cell.
        buffer.putInt(5).putInt(5).putInt(7).putInt(Integer.MIN_VALUE).putInt(9).putInt(11);
        File file = Files.write(m_dir.resolve("raw.mig"), buffer.array()).toFile();
        IGridFormatDataset grid = (IGridFormatDataset) RasterDatasetFactory.getInstance(null, null, file,
                StandardCharsets.UTF_8);

        assertEquals(7.0, grid.getCellValue(2, 0).getDouble());
        assertTrue(grid.getCellValue(0, 1).isNull());
        assertEquals(11.0, grid.getCellValue(2, 1).getDouble());
    }

    @Test
    void badHeaderIsRefused() throws IOException {
        // 300 inflections, more than the 255 colour entries the header has room for.
        File file = Files.write(m_dir.resolve("bad.mig"), grid((short) 300, 1)).toFile();
        assertThrows(RasterRuntimeException.class,
                () -> RasterDatasetFactory.getInstance(null, null, file, StandardCharsets.UTF_8));
    }

    /**
     * The header as MIGridHeader reads it (little endian), one strip index entry, then the
     * run-length coded cells.
     */
    private static byte[] grid(short inflections, int strips) {
        // Sized to the bytes written below: 8 for the magic, 6 doubles, 3 ints, 4 shorts, 4 bytes,
        // 255 colour entries of 16 bytes, 256 of text, 8 of strip header, 8 per strip and 6 cell
        // ints.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 6 * 8 + 3 * 4 + 4 * 2 + 4 + 255 * 16 + 256 + 8 + 8 * strips + 6 * 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("MIGRID  ".getBytes(StandardCharsets.US_ASCII));
        // 5 and 11 match the smallest and largest cell written below.
        buffer.putDouble(5).putDouble(11);
        buffer.putDouble(0).putDouble(0).putDouble(3).putDouble(2);
        buffer.putInt(3).putInt(2).putInt(1);
        buffer.putShort((short) 1).putShort((short) 2).putShort((short) 0).putShort(inflections);
        buffer.put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
        for (int i = 0; i < 255; i++) {
            // Entry 0 is 0 in red and every later entry is 20 in blue, so the two inflections run
            // from red to blue.
            Color color = i == 0 ? Color.RED : Color.BLUE;
            // Each 16-byte entry holds a double value, three colour bytes and five bytes of
            // padding.
            buffer.putDouble(i == 0 ? 0 : 20).put((byte) color.getRed()).put((byte) color.getGreen()).put((byte) color.getBlue());
            buffer.put(new byte[5]);
        }
        // Zero-padded to a fixed 256 bytes whatever the length of the text.
        byte[] coordSys = new byte[256];
        byte[] text = "CoordSys NonEarth Units \"m\"".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, coordSys, 0, text.length);
        buffer.put(coordSys);
        buffer.putShort((short) strips).putShort((short) 2).putInt(0);
        // The single strip index entry, 8 bytes, matching 8 * strips in the allocation.
        buffer.putInt(0).putInt(6);
        // Six ints decode to six cells: the leading word together with the 5 gives the two 5s of
        // the top row, and each later int is one cell.
        buffer.putInt(0xe0000002).putInt(5).putInt(7).putInt(Integer.MIN_VALUE).putInt(9).putInt(11);
        // copyOf keeps only the bytes written, trimming any room reserved for strips beyond the
        // one entry written.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
