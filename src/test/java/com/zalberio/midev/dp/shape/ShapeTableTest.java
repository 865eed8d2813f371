/*
 * Builds small shapefiles byte by byte in a temporary folder and reads them through the shape
 * provider. Polygon records go into the .shp with a matching .shx index, and a one-column NAME
 * table goes into the .dbf. The write helper computes record lengths, offsets and bounds, and the
 * header and dbf helpers lay out the fixed headers around them. Tests cover polygons with holes,
 * envelope search with and without a .qix index, key search with only NAME selected, table sharing
 * and closing, and a .shp opened alone.
 */
package com.zalberio.midev.dp.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataProvider;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapeTableTest
{
    /** Polygon 1: square 0..10 with a hole 2..4 (clockwise outer, counter-clockwise hole). */
    private static final double[][] SQUARE_WITH_HOLE = {
            { 0, 0, 0, 10, 10, 10, 10, 0, 0, 0 }, { 2, 2, 4, 2, 4, 4, 2, 4, 2, 2 } };
    /** Polygon 2: square 20..30. */
    private static final double[][] FAR_SQUARE = { { 20, 20, 20, 30, 30, 30, 30, 20, 20, 20 } };

    private static final SpatialInfo WGS84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);

    /**
     * Writes t.shp and t.shx with the given polygons (rings as x,y lists), and t.dbf with a NAME
     * column, unless {@code withDbfAndShx} is false.
     */
    private static File write(Path dir, boolean withDbfAndShx, String[] names, double[][]... polygons) throws Exception
    {
        ByteArrayOutputStream shp = new ByteArrayOutputStream();
        ByteArrayOutputStream shx = new ByteArrayOutputStream();
        // Byte offset of the next record in the .shp; the first record follows the 100-byte file
        // header.
        int offset = 100;
        for (int i = 0; i < polygons.length; i++)
        {
            double[][] rings = polygons[i];
            int points = 0;
            for (double[] ring : rings)
            {
                points += ring.length / 2;
            }
            // Content bytes after the 8-byte record header: 4 for the shape type, 32 for the box,
            // 4 each for the ring and point counts, 4 per ring start and 16 per point.
            // SQUARE_WITH_HOLE gives 44 + 8 + 160 = 212 and FAR_SQUARE gives 44 + 4 + 80 = 128.
            int length = 44 + 4 * rings.length + 16 * points;
            ByteBuffer record = ByteBuffer.allocate(8 + length);
            // The record number, starting at 1 and later the feature key, and the length in 16-bit
            // words are big-endian; the buffer then switches to little-endian for the content.
            record.putInt(i + 1).putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(5);
            double[] box = bounds(rings);
            record.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]);
            record.putInt(rings.length).putInt(points);
            int start = 0;
            for (double[] ring : rings)
            {
                // Each ring's first point as an index into the shared point list: 0 and 5 for the
                // square with a hole.
                record.putInt(start);
                start += ring.length / 2;
            }
            for (double[] ring : rings)
            {
                for (double v : ring)
                {
                    record.putDouble(v);
                }
            }
            shp.write(record.array());
            // Each .shx entry holds the record's offset and content length, both in 16-bit words;
            // the first polygon gives 50 and 106.
            shx.write(ByteBuffer.allocate(8).putInt(offset / 2).putInt(length / 2).array());
            // After both polygons the offset is 100 + 220 + 136 = 456, the .shp length the header
            // receives.
            offset += 8 + length;
        }
        // Starts from the first polygon's bounds and widens over all of them, giving 0..30 for the
        // test data.
        double[] all = bounds(polygons[0]);
        for (double[][] polygon : polygons)
        {
            double[] b = bounds(polygon);
            all = new double[] { Math.min(all[0], b[0]), Math.min(all[1], b[1]), Math.max(all[2], b[2]), Math.max(all[3], b[3]) };
        }
        File file = dir.resolve("t.shp").toFile();
        Files.write(file.toPath(), concat(header(offset, all), shp.toByteArray()));
        if (withDbfAndShx)
        {
            // The .shx is the header plus 8 bytes per record: 116 bytes for two polygons.
            Files.write(dir.resolve("t.shx"), concat(header(100 + 8 * polygons.length, all), shx.toByteArray()));
            Files.write(dir.resolve("t.dbf"), dbf(names));
        }
        return file;
    }

    private static double[] bounds(double[][] rings)
    {
        // Starts inverted so the first point sets every side; with no points the inverted box is
        // returned unchanged.
        double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        for (double[] ring : rings)
        {
            for (int i = 0; i < ring.length; i += 2)
            {
                b[0] = Math.min(b[0], ring[i]);
                b[1] = Math.min(b[1], ring[i + 1]);
                b[2] = Math.max(b[2], ring[i]);
                b[3] = Math.max(b[3], ring[i + 1]);
            }
        }
        return b;
    }

    private static byte[] header(int fileLength, double[] box)
    {
        ByteBuffer header = ByteBuffer.allocate(100);
        header.putInt(9994).position(24);
        // The file length in 16-bit words is the last big-endian field; the next two integers and
        // the box are little-endian.
        header.putInt(fileLength / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5);
        header.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]);
        return header.array();
    }

    private static byte[] dbf(String[] names)
    {
        // 65 header bytes (32 fixed, one 32-byte field descriptor, a 0x0D terminator), 11 per
        // record and an end-of-file byte: 88 bytes for two names.
        ByteBuffer dbf = ByteBuffer.allocate(65 + 11 * names.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Record count, then header length 65 and record length 11, which is the deletion flag
        // plus the 10-character field.
        dbf.put((byte) 3).put(new byte[3]).putInt(names.length).putShort((short) 65).putShort((short) 11);
        dbf.position(32);
        // Field descriptor: NAME padded to 11 bytes, type C, a zero address, then length 10 and no
        // decimals.
        dbf.put("NAME".getBytes(StandardCharsets.US_ASCII)).put(new byte[7]).put((byte) 'C').putInt(0);
        dbf.put((byte) 10).put((byte) 0).put(new byte[14]).put((byte) 0x0D);
        for (String name : names)
        {
            // The leading space flags the record as present; a name must fit in 10 characters to
            // keep each record at 11 bytes.
            dbf.put(String.format(" %-10s", name).getBytes(StandardCharsets.US_ASCII));
        }
        return dbf.put((byte) 0x1A).array();
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * generateSpatialIndex goes into the table definition; with true a t.qix appears beside the
     * .shp, as the tests check.
     */
    private static ShapeTable open(File file, boolean generateSpatialIndex)
    {
        ShapeDataSource dataSource = ShapeDataProvider.getInstance().openDataSource(new ShapeDataSourceDefinition());
        return dataSource.openTable(new ShapeTableDefinition(file, CoordSysConstants.longLatWGS84, null,
                generateSpatialIndex, false, null));
    }

    /**
     * Disposing in finally releases the cursor even when reading fails.
     */
    private static List<IFeature> read(ICursor cursor)
    {
        List<IFeature> features = new ArrayList<>();
        try
        {
            while (cursor.hasNext())
            {
                features.add(cursor.next());
            }
        }
        finally
        {
            cursor.dispose();
        }
        return features;
    }

    private static FilterSearch envelopeSearch(double minX, double minY, double maxX, double maxY)
    {
        // Searches the shape column, Obj, with every attribute selected.
        return new FilterSearch(new String[] { "*" },
                new EnvelopeFilter("Obj", new Envelope(minX, minY, maxX, maxY, WGS84)), null);
    }

    @Test
    void readsPolygonsWithHolesAndAttributesAndSearchesByEnvelope(@TempDir Path dir) throws Exception
    {
        File file = write(dir, true, new String[] { "first", "second" }, SQUARE_WITH_HOLE, FAR_SQUARE);
        ShapeTable table = open(file, false);
        assertEquals(2, table.getMetadata().getCount());
        // The bounds come from the file header: 0 from the first square and 30 from the far one.
        assertEquals(0, table.getMetadata().getEnvelope("Obj").getLLX());
        assertEquals(30, table.getMetadata().getEnvelope("Obj").getURY());

        List<IFeature> all = read(table.search(FilterSearch.searchALL()));
        assertEquals(2, all.size());
        assertEquals("first", all.get(0).getString("NAME"));
        // Keys are the record numbers written in the .shp.
        assertEquals(IntegerKey.valueOf(1), all.get(0).getKey());
        IMultiPolygon first = (IMultiPolygon) all.get(0).getFeatureGeometry("Obj");
        assertEquals(1, first.getPolygonCount());
        // The second ring is kept as a hole, not read as a second polygon.
        assertEquals(1, first.iterator().next().getInteriorRingCount());

        List<IFeature> hits = read(table.search(envelopeSearch(25, 25, 40, 40)));
        assertEquals(1, hits.size());
        assertEquals("second", hits.get(0).getString("NAME"));
        // 12..18 lies in the gap between the squares, so nothing matches.
        assertTrue(read(table.search(envelopeSearch(12, 12, 18, 18))).isEmpty());
        // No index was requested, so no .qix is written.
        assertFalse(new File(dir.toFile(), "t.qix").exists());
        table.close();
    }

    @Test
    void buildsAndSearchesTheQixIndex(@TempDir Path dir) throws Exception
    {
        File file = write(dir, true, new String[] { "first", "second" }, SQUARE_WITH_HOLE, FAR_SQUARE);
        ShapeTable table = open(file, true);
        assertTrue(new File(dir.toFile(), "t.qix").exists());

        // -5..1 touches only a corner of the first square; 5..25 reaches into both.
        List<IFeature> hits = read(table.search(envelopeSearch(-5, -5, 1, 1)));
        assertEquals(1, hits.size());
        assertEquals("first", hits.get(0).getString("NAME"));
        assertEquals(2, read(table.search(envelopeSearch(5, 5, 25, 25))).size());
        table.close();
    }

    @Test
    void theFileDataProviderOpensShapefilesAndAClosedTableIsOpenedAfresh(@TempDir Path dir) throws Exception
    {
        File file = write(dir, true, new String[] { "first", "second" }, SQUARE_WITH_HOLE, FAR_SQUARE);
        ShapeTableDefinition definition = new ShapeTableDefinition(file, CoordSysConstants.longLatWGS84, null,
                false, false, null);
        IDataSource dataSource = FileDataProvider.getInstance().openDataSource(
                FileDataProvider.getInstance().createDataSourceDefinition(new FileConnectionDefinition(dir.toFile())));
        IDataSourceTable table = dataSource.openTable(definition);
        assertTrue(table instanceof ShapeTable);

        ShapeDataSource shapes = ShapeDataProvider.getInstance().openDataSource(new ShapeDataSourceDefinition());
        ShapeTable shared = shapes.openTable(definition);
        // Opening the same definition again returns the same table while it is open; after close,
        // a new one is made.
        assertSame(shared, shapes.openTable(definition));
        shared.close();
        assertNotSame(shared, shapes.openTable(definition));
        shapes.close();
        // Closing the data source leaves it with no tables to iterate.
        assertFalse(shapes.iterator().hasNext());
        dataSource.close();
        // Closing the file provider's data source also closes the table it opened.
        assertTrue(table.isClosed());
    }

    @Test
    void keySearchWithoutGeometryReadsOnlyTheDbf(@TempDir Path dir) throws Exception
    {
        File file = write(dir, true, new String[] { "first", "second" }, SQUARE_WITH_HOLE, FAR_SQUARE);
        ShapeTable table = open(file, false);
        // unknown and out-of-range keys find nothing
        List<IFeature> hits = read(table.search(new FilterSearch(new String[] { "NAME" },
                new KeyFilter(Set.of("2", "7", "x")), null)));
        assertEquals(1, hits.size());
        assertEquals("second", hits.get(0).getString("NAME"));
        // Only NAME is selected, so the feature carries no geometry attribute.
        assertEquals(1, hits.get(0).getMetadata().getAttributeDefinitions().size());
        table.close();
    }

    @Test
    void opensAShapefileWithoutDbfOrShx(@TempDir Path dir) throws Exception
    {
        // The order is swapped, so the square with a hole becomes record 2.
        File file = write(dir, false, null, FAR_SQUARE, SQUARE_WITH_HOLE);
        ShapeTable table = open(file, true);
        // Without a .shx the record count is not known in advance.
        assertFalse(table.getMetadata().isCountKnown());
        // Without a .dbf the only attribute is the geometry.
        assertEquals(1, table.getMetadata().getAttributeDefinitions().size());
        List<IFeature> hits = read(table.search(envelopeSearch(-1, -1, 1, 1)));
        assertEquals(1, hits.size());
        assertEquals(IntegerKey.valueOf(2), hits.get(0).getKey());
        assertNull(table.getMetadata().getCharSet("Obj"));
        table.close();
    }
}
