/*
 * Builds minimal ISO 8211 files in a temporary directory and reads them with AdrgImageReader: a
 * .GEN descriptor, the .IMG pixels it names, and for ASRP a .QAL colour table. record assembles a
 * leader, a directory and fields; def builds a field definition for a descriptive record; field
 * builds a terminated data value; concat joins byte arrays. The ADRG image is read tile by tile,
 * then opened through RasterDatasetFactory and drawn. The ASRP image checks that a tile marked
 * missing comes back white while the stored tile is drawn from the palette.
 */
package com.zalberio.midev.raster.adrg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.raster.iso8211.ISOUtilities;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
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

class AdrgRasterHandlerTest {

    /**
     * Unit terminator, used between the labels and formats in a field definition.
     */
    private static final byte UT = 0x1F;
    /**
     * Field terminator, which ends every field and the directory.
     */
    private static final byte FT = 0x1E;

    @TempDir
    Path m_dir;

    /**
     * An ADRG image of two 2 x 2 tiles side by side, the first stored (red, green / blue, black),
     * the second missing (white), described by an ISO 8211 .GEN file and stored in an .IMG file.
     */
    @Test
    void readsTilesOfAnAdrgImage() throws IOException {
        // The .GEN names its image file, "TESTAB01.IMG", at the end of its SPR field, so both
        // files must share a directory and the name must match.
        Files.write(m_dir.resolve("TESTAB01.IMG"), img());
        File gen = Files.write(m_dir.resolve("TESTAB01.GEN"), gen()).toFile();

        AdrgImageReader reader = new AdrgImageReader(gen);
        try {
            // Two tiles of 2 x 2 side by side give 4 x 2.
            assertEquals(new Dimension(4, 2), reader.getDimension());
            // "+0103000.00" packs 10 degrees 30 minutes, which is 10.5; "+453000.00" gives 45.5
            // the same way.
            assertEquals(10.5, reader.getNWLon(), 1e-9);
            assertEquals(45.5, reader.getNWLat(), 1e-9);
            Raster tile = reader.readTileRaster(0, 0, 0);
            // The twelve image bytes run row by row, one band at a time: row 0 red 255 0, green 0
            // 255, blue 0 0; row 1 red 0 0, green 0 0, blue 255 0. That puts green at (1, 0) and
            // blue at (0, 1).
            assertEquals(255, tile.getSample(1, 0, 1));
            assertEquals(255, tile.getSample(0, 1, 2));
            assertEquals(0, tile.getSample(1, 1, 0));
            // The second tile's raster uses image coordinates, so its right column is x = 3; the
            // tile is missing and reads as white, giving 255 in band 0.
            assertEquals(255, reader.readTileRaster(0, 1, 0).getSample(3, 1, 0));
        } finally {
            reader.dispose();
        }

        // The factory is handed only the .GEN file and picks the ADRG handler from it.
        IRasterDataset raster = RasterDatasetFactory.getInstance(null, null, gen, StandardCharsets.UTF_8);
        try {
            // The whole 4 x 2 image is drawn into 8 x 4, so canvas (1, 1) maps to image (0.5, 0.5)
            // (red), (3, 0) to (1.5, 0) (green), and (0, 3) to (0, 1.5) (blue).
            BufferedImage canvas = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            ((IRasterFormatDataset) raster).render(g, new DoubleRect(0, 0, 4, 2), new DoubleRect(0, 0, 8, 4), null,
                    RasterInterpolationMode.NEAREST);
            g.dispose();
            assertEquals(Color.RED.getRGB(), canvas.getRGB(1, 1));
            assertEquals(Color.GREEN.getRGB(), canvas.getRGB(3, 0));
            assertEquals(Color.BLUE.getRGB(), canvas.getRGB(0, 3));
        } finally {
            raster.dispose();
        }
    }

    /**
     * An uncompressed ASRP image of two 2 x 2 tiles whose tile index map marks the first as not
     * stored: the second tile's palette indexes are the first bytes of the image data.
     */
    @Test
    void readsTheStoredTilesOfAnAsrpImageWithAMissingTile() throws IOException {
        // Four palette indexes, one byte per pixel: row 0 is 0 1, row 1 is 1 0.
        Files.write(m_dir.resolve("TESTAB01.IMG"), img(new byte[] {0, 1, 1, 0}));
        Files.write(m_dir.resolve("TESTAB01.QAL"), qal());
        File gen = Files.write(m_dir.resolve("TESTAB01.GEN"), asrpGen()).toFile();

        AdrgImageReader reader = new AdrgImageReader(gen);
        try {
            // Bands 0 and 2 both read 255, as they do for white.
            Raster missing = reader.readTileRaster(0, 0, 0);
            assertEquals(255, missing.getSample(0, 0, 0));
            assertEquals(255, missing.getSample(0, 0, 2));
            Raster stored = reader.readTileRaster(0, 1, 0);
            // At x = 2 index 0 gives red; at x = 3 index 1 gives blue, so red is 0 and blue is
            // 255.
            assertEquals(255, stored.getSample(2, 0, 0));
            assertEquals(0, stored.getSample(3, 0, 0));
            assertEquals(255, stored.getSample(3, 0, 2));
        } finally {
            reader.dispose();
        }
    }

    /** A packed degree value with no whole degrees keeps the sign of its degree part. */
    @Test
    void degreeValueUnderOneDegreeKeepsItsSign() {
        assertEquals(0.5, ISOUtilities.parseDegree("+0003000.00".getBytes(StandardCharsets.US_ASCII), 11), 1e-9);
        assertEquals(-0.5, ISOUtilities.parseDegree("-0003000.00".getBytes(StandardCharsets.US_ASCII), 11), 1e-9);
    }

    private static byte[] gen() throws IOException {
        // The 'L' record defines five fields by tag; the 'D' record that follows gives their
        // values in the same order.
        byte[] ddr = record('L',
                "001", def("RECORD ID", "RTY!RID", "(A(3),A(2))"),
                "DSI", def("DATA SET ID", "PRT!NAM", "(A(4),A(8))"),
                "GEN", def("GENERAL INFORMATION", "SWO!SWA!NWO!NWA!NEO!NEA!SEO!SEA!LSO!PSO",
                        "(A(11),A(10),A(11),A(10),A(11),A(10),A(11),A(10),A(11),A(10))"),
                "SPR", def("SOURCE PARAMETERS", "NUL!NUS!NLL!NLS!NFL!NFC!PNC!PNL!BAD",
                        "(I(6),I(6),I(6),I(6),I(6),I(6),I(6),I(6),A(12))"),
                "TIM", def("TILE INDEX MAP", "*TSI", "(I(5))"));
        // GEN values alternate 11- and 10-character packed degrees; the SPR text splits into eight
        // six-digit numbers followed by the 12-character image name; TIM holds two five-digit
        // entries, 00001 for the first tile and 00000 for the missing second.
        byte[] dr = record('D',
                "001", field("GIN01"),
                "DSI", field("ADRGTEST01  "),
                "GEN", field("+0100000.00+450000.00+0103000.00+453000.00+0110000.00+453000.00+0110000.00"
                        + "+450000.00+0100000.00+450000.00"),
                "SPR", field("000000000000000001000003000001000002000002000002TESTAB01.IMG"),
                "TIM", field("0000100000"));
        return concat(ddr, dr);
    }

    private static byte[] asrpGen() throws IOException {
        byte[] ddr = record('L',
                "001", def("RECORD ID", "RTY!RID", "(A(3),A(2))"),
                "DSI", def("DATA SET ID", "PRT!NAM", "(A(4),A(8))"),
                "GEN", def("GENERAL INFORMATION", "SWO!SWA!NEO!NEA!LSO!PSO",
                        "(A(11),A(10),A(11),A(10),A(11),A(10))"),
                "SPR", def("SOURCE PARAMETERS", "NUL!NUS!NLL!NLS!NFL!NFC!PNC!PNL!PCB!PVB!BAD",
                        "(I(6),I(6),I(6),I(6),I(6),I(6),I(6),I(6),I(1),I(1),A(12))"),
                "TIM", def("TILE INDEX MAP", "*TSI", "(I(5))"));
        // SPR carries two more one-digit values before the image name, and TIM marks the first
        // tile 00000 and the second 00001, the reverse of the ADRG case.
        byte[] dr = record('D',
                "001", field("GIN01"),
                "DSI", field("ASRPTEST01  "),
                "GEN", field("+0100000.00+450000.00+0110000.00+453000.00+0100000.00+450000.00"),
                "SPR", field("00000000000000000100000300000100000200000200000208TESTAB01.IMG"),
                "TIM", field("0000000001"));
        return concat(ddr, dr);
    }

    /** The colour table: index 0 red, index 1 blue. */
    private static byte[] qal() throws IOException {
        byte[] ddr = record('L',
                "001", def("RECORD ID", "RTY!RID", "(A(3),A(2))"),
                "COL", def("COLOUR CODE", "CCD!NSR!NSG!NSB", "(I(3),I(3),I(3),I(3))"));
        // Each colour entry is four three-digit numbers: 000 255 000 000, then 001 000 000 255.
        byte[] dr = record('D', "001", field("QAL01"), "COL", field("000255000000001000000255"));
        return concat(ddr, dr);
    }

    private static byte[] img() throws IOException {
        // Twelve bytes: three band rows for each of the two pixel rows of the stored tile.
        return img(new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255, 0});
    }

    private static byte[] img(byte[] pixels) throws IOException {
        // The SCN definition has a name only, with no labels or formats.
        byte[] ddr = record('L', "SCN", def("IMAGE", null, null));
        // the image record's header only: its field (the pixels) follows it
        byte[] header = record('D', "SCN", new byte[13]);
        byte[] head = new byte[37];
        System.arraycopy(header, 0, head, 0, 37);
        // The leader's five-digit record length is replaced by zeros.
        System.arraycopy("00000".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 5);
        return concat(ddr, concat(head, pixels));
    }

    /**
     * An ISO 8211 record: leader (record length, leader id, base address and entry map: 4-digit
     * lengths, 5-digit positions, 3-character tags), directory, then the fields.
     */
    private static byte[] record(char leaderId, Object... tagsAndFields) throws IOException {
        ByteArrayOutputStream directory = new ByteArrayOutputStream();
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        // Arguments come in tag and field pairs; each directory entry is the tag, the field length
        // in four digits and its offset from the field area's start in five; for example, "SCN"
        // with a 13-byte field at offset 0 gives "SCN001300000".
        for (int i = 0; i < tagsAndFields.length; i += 2) {
            byte[] field = (byte[]) tagsAndFields[i + 1];
            directory.write(String.format(Locale.ROOT, "%s%04d%05d", tagsAndFields[i], field.length, fields.size())
                    .getBytes(StandardCharsets.US_ASCII));
            fields.write(field);
        }
        directory.write(FT);
        // The leader is 24 characters (5 + 1 + 1 + 5 + 5 + 7 in the format below), so the fields
        // start 24 bytes plus the directory's length into the record.
        int base = 24 + directory.size();
        int length = base + fields.size();
        String leader = String.format(Locale.ROOT, "%05d3%cE1 06%05d   4503", length, leaderId, base);
        return concat(leader.getBytes(StandardCharsets.US_ASCII), concat(directory.toByteArray(), fields.toByteArray()));
    }

    private static byte[] def(String name, String labels, String formats) {
        // Labels and formats are appended between unit terminators only when labels is non-null;
        // the text always ends with a field terminator.
        String text = "1600;&" + name + (labels == null ? "" : (char) UT + labels + (char) UT + formats) + (char) FT;
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] field(String values) {
        // The terminator counts toward the field's length, so field("GIN01") is 6 bytes.
        return (values + (char) FT).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
