/*
 * Reads native tables through the tab provider: .tab headers written as text, .dat attribute files
 * laid out byte by byte, map files from test resources, and a map file patched in place into a
 * version 450 region. The write helper pairs one header with three records, one of them deleted,
 * so tests can check key numbering, nulls and character decoding. writeTab and kind build
 * header-only .tab files to check how a table's kind is told apart. Other tests open a
 * GeoPackage-backed .tab, a raster .tab with three control points, and a map file of zeros that
 * must be refused.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.dp.tab.map.MAPFileReaderException;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MVL;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NativeTableTest
{
    /**
     * The header names and types the five fields; these names, such as "Town Name" with its space,
     * are the ones features answer to.
     */
    private static final String HEADER = "!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n"
            + "  Type NATIVE Charset \"WindowsLatin1\"\n  Description \"Towns\"\n  Fields 5\n"
            + "    \"Town Name\" Char (8) ;\n    Pop Integer ;\n    Area Decimal (6, 1) Index 1 ;\n"
            + "    Founded Date ;\n    Capital Logical ;\n";

    /** Writes t.tab and t.dat: (Ayr, 50, 12.5, 1205-03-01, F), a deleted record, (Zoë, -3, -, no date, T). */
    private static File write(Path dir, String tabExtra) throws Exception
    {
        Files.write(dir.resolve("t.tab"), (HEADER + tabExtra).getBytes(StandardCharsets.ISO_8859_1));
        // as MapInfo writes them, every .dat field is 'C'; the types come from the .tab
        String[][] fields = { { "Town_Name", "C", "8" }, { "Pop", "C", "4" }, { "Area", "C", "6" },
                { "Founded", "C", "4" }, { "Capital", "C", "1" } };
        // Deletion flag plus 8 + 4 + 6 + 4 + 1 field bytes: 24 per record.
        int recordLength = 1 + 8 + 4 + 6 + 4 + 1;
        // 32 fixed bytes, 32 per field descriptor and a 0x0D terminator: 193 for five fields.
        int headerLength = 32 + 32 * fields.length + 1;
        ByteBuffer dat = ByteBuffer.allocate(headerLength + 3 * recordLength).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte, three zero date bytes, record count 3, then the header and record lengths.
        dat.put((byte) 3).put(new byte[3]).putInt(3).putShort((short) headerLength).putShort((short) recordLength);
        dat.position(32);
        for (String[] field : fields)
        {
            byte[] name = new byte[11];
            byte[] text = field[0].getBytes(StandardCharsets.US_ASCII);
            // Names go into 11 zeroed bytes, cut to 10, so Town_Name keeps a terminating zero
            // byte.
            System.arraycopy(text, 0, name, 0, Math.min(10, text.length));
            // Each descriptor holds the name, type, a zero address, the length and 15 reserved
            // bytes, 32 bytes in all.
            dat.put(name).put((byte) field[1].charAt(0)).putInt(0).put((byte) Integer.parseInt(field[2])).put(new byte[15]);
        }
        dat.put((byte) 0x0D);
        record(dat, ' ', "Ayr", 50, "  12.5", 1205, 3, 1, 'F');
        // The '*' flag marks record 2 as deleted; searches skip it, but Zoë keeps key 3.
        record(dat, '*', "Gone", 1, "   1.0", 2000, 1, 1, 'F');
        // A blank Area and a zero date are written where the test expects nulls.
        record(dat, ' ', "Zoë", -3, "      ", 0, 0, 0, 'T');
        Files.write(dir.resolve("t.dat"), dat.array());
        return dir.resolve("t.tab").toFile();
    }

    private static void record(ByteBuffer dat, char flag, String name, int pop, String area, int year, int month,
                               int day, char capital)
    {
        // Zoë is encoded in Latin-1, one byte per letter, and padded to 8 bytes.
        byte[] text = String.format("%-8s", name).getBytes(StandardCharsets.ISO_8859_1);
        // Pop is a 4-byte little-endian integer and Area six ASCII characters, whatever type the
        // .dat declares.
        dat.put((byte) flag).put(text).putInt(pop).put(area.getBytes(StandardCharsets.US_ASCII));
        // The date is a 2-byte year followed by month and day bytes; Capital is a single T or F
        // byte.
        dat.putShort((short) year).put((byte) month).put((byte) day).put((byte) capital);
    }

    private static List<IFeature> read(ICursor cursor)
    {
        List<IFeature> features = new ArrayList<>();
        while (cursor.hasNext())
        {
            features.add(cursor.next());
        }
        cursor.dispose();
        return features;
    }

    @Test
    void readsTheAttributesOfAPlainTable(@TempDir Path dir) throws Exception
    {
        // Metadata keys begin with a backslash in the .tab and are read back without it, as Owner.
        File tab = write(dir, "begin_metadata\n\"\\Owner\" = \"Town hall\"\nend_metadata\n");
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(dir.toFile(), "t", false);
        assertEquals("Towns", table.getMetadata().getDescription());
        assertEquals("Town hall", table.getMetadata().getMetadata().get("Owner").getValue());
        assertEquals(5, table.getMetadata().getAttributeDefinitions().size());
        // The charset declared in the header applies to each column.
        assertEquals(CharSet.WINDOWS_LATIN_1, table.getMetadata().getCharSet("Pop"));

        List<IFeature> all = read(table.search(FilterSearch.searchALL()));
        assertEquals(2, all.size());
        IFeature ayr = all.get(0);
        assertEquals("Ayr", ayr.getString("Town Name"));
        assertEquals(50, ayr.getInt("Pop"));
        assertEquals(12.5, ayr.getDouble("Area"));
        assertEquals(new MIDate(1205, 3, 1), ayr.getDate("Founded"));
        assertEquals(false, ayr.getBoolean("Capital"));
        IFeature zoe = all.get(1);
        assertEquals(IntegerKey.valueOf(3), zoe.getKey());
        assertEquals("Zoë", zoe.getString("Town Name"));
        assertEquals(-3, zoe.getInt("Pop"));
        // Six blanks read as a null decimal, and a year, month and day of 0 read as a null date.
        assertTrue(zoe.isNull("Area"));
        assertTrue(zoe.isNull("Founded"));

        // Only Pop is selected, so it is attribute 0 of the returned feature.
        List<IFeature> byKey = read(table.search(new FilterSearch(new String[] { "Pop" }, new KeyFilter(Set.of("3")), null)));
        assertEquals(1, byKey.size());
        assertEquals(-3, byKey.get(0).getInt(0));
        // The Type NATIVE line of the header sets the kind.
        assertEquals(NativeType.NATIVE, NativeTableHelper.getNativeType(tab));
        table.close();
    }

    private static IDataSourceTable openResource(String name) throws Exception
    {
        // The .tab is resolved from the test resources next to this class.
        return NativeDataProvider.getInstance().openTable(
                new File(NativeTableTest.class.getResource(name + ".tab").toURI()), false);
    }

    /** ll.tab was written by GDAL's ogr2ogr from GeoJSON in long/lat WGS 84. */
    @Test
    void aTableWithAMapFileReadsItsGeometriesAndStyles() throws Exception
    {
        IDataSourceTable table = openResource("ll");
        // The geometry column comes first and the style column second, which is why features are
        // read at index 0 and 1.
        assertEquals("Obj", table.getMetadata().getAttributeDefinitions().get(0).getName());
        assertEquals("MI_Style", table.getMetadata().getAttributeDefinitions().get(1).getName());
        List<IFeature> all = read(table.search(FilterSearch.searchALL()));
        assertEquals(5, all.size());

        IPoint paris = (IPoint) all.get(0).getFeatureGeometry(0);
        assertTrue(paris.getCoordSys().equivalent(CoordSysConstants.longLatWGS84));
        assertEquals(2.35, paris.getX(), 1e-6);
        assertEquals(48.85, paris.getY(), 1e-6);
        assertTrue(all.get(0).getStyle(1) instanceof IPointStyle);

        IMultiPolygon square = (IMultiPolygon) all.get(1).getFeatureGeometry(0);
        IPolygon polygon = square.iterator().next();
        assertEquals(1, polygon.getInteriorRingCount());
        assertEquals(10, square.getEnvelope().getURY(), 1e-6);
        // (3,3) lies inside the hole, so only (1,1) is contained.
        assertTrue(square.contains(new DirectPosition(1, 1)));
        assertFalse(square.contains(new DirectPosition(3, 3)));
        assertTrue(all.get(1).getStyle(1) instanceof IAreaStyle);

        IMultiCurve road = (IMultiCurve) all.get(2).getFeatureGeometry(0);
        assertEquals(3, road.iterator().next().asLineString().getControlPointCount());
        assertTrue(all.get(2).getStyle(1) instanceof ILineStyle);
        // The fourth feature has no geometry and reads as null.
        assertNull(all.get(3).getFeatureGeometry(0));
        IMultiCurve two = (IMultiCurve) all.get(4).getFeatureGeometry(0);
        int sections = 0;
        for (ICurve curve : two)
        {
            sections++;
        }
        // The fifth feature is a polyline of two sections, counted by iterating it.
        assertEquals(2, sections);
        assertEquals(9, two.getEnvelope().getURX(), 1e-6);
        table.close();
    }

    @Test
    void aTableReportsTheBoundsAndGeometryKindsOfItsMapFile() throws Exception
    {
        IDataSourceTable table = openResource("ll");
        Envelope bounds = table.getMetadata().getEnvelope("Obj");
        assertEquals(0, bounds.getLLX(), 1e-6);
        assertEquals(48.85, bounds.getURY(), 1e-6);
        // The default view equals the bounds.
        assertEquals(bounds, table.getMetadata().getDefaultView("Obj"));
        assertEquals(MVL.TRUE, table.getMetadata().hasAreaGeometries("Obj"));
        assertEquals(MVL.FALSE, table.getMetadata().hasTextGeometries("Obj"));
        table.close();
    }

    /**
     * ll.tab with its region (a square with a hole: two sections of 5 vertices) written again,
     * twice over, as the four sections of a version 450 region, as GDAL writes regions of over
     * 32767 vertices: 26-byte section headers whose vertex offsets count 28 bytes a header.
     */
    @Test
    void aVersion450RegionFindsTheVerticesOfEachSection(@TempDir Path dir) throws Exception
    {
        // Copying to the temporary folder keeps the resources untouched by the patch below.
        for (String extension : new String[] { "tab", "dat", "id", "map" })
        {
            Files.copy(new File(NativeTableTest.class.getResource("ll." + extension).toURI()).toPath(),
                    dir.resolve("ll." + extension));
        }
        ByteBuffer map = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("ll.map"))).order(ByteOrder.LITTLE_ENDIAN);
        // the region's coordinates are at 1544: two 24-byte section headers, then the vertices;
        // the new ones go after the 240 bytes in use of that coordinate block
        byte[] vertices = Arrays.copyOfRange(map.array(), 1544 + 48, 1544 + 128);
        map.position(1784);
        // Even i copies the outer ring's header and odd i the hole's: a 4-byte count of 5, the 2
        // bytes at +2 and the 16 bytes at +4, then a 4-byte vertex offset. 4 * 28 skips four
        // headers counted at 28 bytes and 40 * i skips the earlier 5-vertex sections, giving 112,
        // 152, 192 and 232.
        for (int i = 0; i < 4; i++)
        {
            int header = 1544 + 24 * (i % 2);
            map.putInt(5).putShort(map.getShort(header + 2)).put(map.array(), header + 4, 16).putInt(4 * 28 + 40 * i);
        }
        // Two copies of outer ring and hole, matching the four headers.
        map.put(vertices).put(vertices);
        // Bytes in use of the block: the old 240 plus four 26-byte headers and 160 bytes of
        // vertices, 504.
        map.putShort(1538, (short) (240 + 4 * 26 + 160));
        // the region object at 1058: type, record, coordinate address and size, section count
        map.put(1058, (byte) 0x2F).putInt(1063, 1784).putInt(1067, 4 * 26 + 160).putShort(1071, (short) 4);
        Files.write(dir.resolve("ll.map"), map.array());

        // The table is opened from the patched copy by path, not from the resources.
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(dir.resolve("ll.tab").toFile(), false);
        List<IFeature> all = read(table.search(new FilterSearch(new String[] { "Obj" }, new KeyFilter(Set.of("2")), null)));
        IMultiPolygon squares = (IMultiPolygon) all.get(0).getFeatureGeometry(0);
        // The four sections read as two polygons, each an outer ring with its hole.
        assertEquals(2, squares.getPolygonCount());
        for (IPolygon square : squares)
        {
            // Each hole still spans 2..4, so every vertex offset points at the right bytes.
            assertEquals(new Envelope(2, 2, 4, 4, square.getSpatialInfo()), square.getInteriorRingIterator().next().getEnvelope());
        }
        table.close();
    }

    /** utm.tab (GDAL, UTM zone 31 N) keeps its region and polyline in compressed coordinates. */
    @Test
    void aProjectedTableReadsCompressedObjects() throws Exception
    {
        IDataSourceTable table = openResource("utm");
        List<IFeature> all = read(table.search(FilterSearch.searchALL()));
        IMultiPolygon field = (IMultiPolygon) all.get(1).getFeatureGeometry(0);
        // The coordinate system is compared by equivalence with one built from a CoordSys clause.
        assertTrue(field.getCoordSys().equivalent(CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(
                "CoordSys Earth Projection 8, 104, \"m\", 3, 0, 0.9996, 500000, 0")));
        // The envelopes are checked to 1e-2 in these metre coordinates.
        assertEquals(500400, field.getEnvelope().getURX(), 1e-2);
        assertEquals(5400000, field.getEnvelope().getLLY(), 1e-2);
        assertFalse(field.contains(new DirectPosition(500150, 5400150)));
        IMultiCurve track = (IMultiCurve) all.get(2).getFeatureGeometry(0);
        assertEquals(500120, track.getEnvelope().getURX(), 1e-2);
        assertEquals(5400070, track.getEnvelope().getURY(), 1e-2);
        IPoint well = (IPoint) all.get(4).getFeatureGeometry(0);
        assertEquals(500020, well.getX(), 1e-2);
        table.close();
    }

    @Test
    void aMapFileThatIsNoMapFileIsRefused(@TempDir Path dir) throws Exception
    {
        write(dir, "");
        // A .map of 1024 zero bytes placed beside a valid .tab and .dat.
        Files.write(dir.resolve("t.map"), new byte[1024]);
        // Opening fails with the map reader's exception rather than reading on.
        assertThrows(MAPFileReaderException.class,
                () -> NativeDataProvider.getInstance().openTable(dir.resolve("t.tab").toFile(), false));
    }

    @Test
    void tableKindsComeFromTheHeader(@TempDir Path dir) throws Exception
    {
        // Each call rewrites the same k.tab, so each check reads only its own header.
        assertEquals(NativeType.SEAMED, kind(dir, "begin_metadata\n\"\\IsSeamless\" = \"TRUE\"\nend_metadata\n"));
        // A GeoPackage path and table name in the metadata make the kind GPKG; the table name is
        // kept under its backslash-joined key.
        TABFile gpkg = TABFile.read(writeTab(dir, "begin_metadata\n\"\\Geopackage\\DatabasePath\" = \"w.gpkg\"\n"
                + "\"\\Geopackage\\TableName\" = \"roads\"\nend_metadata\n"));
        assertEquals(NativeType.GPKG, gpkg.getTabType());
        assertEquals("roads", gpkg.getMetadata().get("Geopackage\\TableName").getValue());
        // Both headers say Type RASTER; the .MIG file makes the second one a grid.
        assertEquals(NativeType.RASTER, kind(dir, "  File \"photo.png\"\n  Type \"RASTER\"\n"));
        assertEquals(NativeType.GRID, kind(dir, "  File \"heights.MIG\"\n  Type \"RASTER\"\n"));
    }

    @Test
    void aTabNamingAGeoPackageTableOpensThatTable(@TempDir Path dir) throws Exception
    {
        // The empty GeoPackage resource is copied, then given a roads table registered in
        // gpkg_contents and gpkg_geometry_columns so it is listed as a feature table.
        try (InputStream in = NativeTableTest.class.getResourceAsStream("/empty.gpkg"))
        {
            Files.copy(in, dir.resolve("w.gpkg"));
        }
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("w.gpkg"));
             Statement statement = connection.createStatement())
        {
            statement.execute("CREATE TABLE roads (fid INTEGER PRIMARY KEY, name TEXT, geom POINT)");
            statement.execute("INSERT INTO gpkg_contents (table_name, data_type, identifier, srs_id) "
                    + "VALUES ('roads', 'features', 'roads', 4326)");
            statement.execute("INSERT INTO gpkg_geometry_columns VALUES ('roads', 'geom', 'POINT', 4326, 0, 0)");
            // Only name is set, so SQLite assigns fid and geom stays null.
            statement.execute("INSERT INTO roads (name) VALUES ('High Street')");
        }
        File tab = writeTab(dir, "begin_metadata\n\"\\Geopackage\\DatabasePath\" = \"w.gpkg\"\n"
                + "\"\\Geopackage\\TableName\" = \"roads\"\nend_metadata\n");
        // This .tab has no field list; the table comes from the GeoPackage it names.
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab, false);
        List<IFeature> roads = read(table.search(FilterSearch.searchALL()));
        assertEquals(1, roads.size());
        assertEquals("High Street", roads.get(0).getString("name"));

        File noTable = writeTab(dir, "begin_metadata\n\"\\Geopackage\\DatabasePath\" = \"w.gpkg\"\nend_metadata\n");
        // Without the TableName key, opening fails because the metadata property is missing.
        assertThrows(MetadataPropertyNotFoundException.class, () -> NativeDataProvider.getInstance().openTable(noTable, true));
    }

    @Test
    void aRasterTabIsAOneFeatureTable(@TempDir Path dir) throws Exception
    {
        // A 20 by 10 pixel image to match the control points below.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("photo.png").toFile());
        Path tab = dir.resolve("photo.tab");
        Files.write(tab, ("!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n  File \"photo.png\"\n"
                + "  Type \"RASTER\"\n  (100,50) (0,0) Label \"Pt 1\",\n  (120,50) (20,0) Label \"Pt 2\",\n"
                + "  (120,40) (20,10) Label \"Pt 3\"\n  CoordSys Earth Projection 1, 104\n  Units \"degree\"\n"
                + "  RasterStyle 8 25\n").getBytes(StandardCharsets.ISO_8859_1));
        // The control points tie pixel (0,0) to (100,50), (20,0) to (120,50) and (20,10) to
        // (120,40), so the image spans x 100..120 and y 40..50.
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab.toFile(), false);
        Envelope bounds = table.getMetadata().getEnvelope("MI_RASTER");
        assertEquals(100, bounds.getLLX(), 1e-9);
        assertEquals(40, bounds.getLLY(), 1e-9);
        assertEquals(120, bounds.getURX(), 1e-9);

        // A raster table has exactly one feature, whose ID column reads 1.
        List<IFeature> all = read(table.search(new FilterSearch(new String[] { "MI_RASTER", "MI_Style", "MapInfo_ID" })));
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).getInt("MapInfo_ID"));
        // The RasterStyle 8 25 line in the header is expected to give an opacity of 0.75.
        assertEquals(0.75, ((RasterStyle) all.get(0).getStyle("MI_Style")).getOpacity().doubleValue(), 1e-9);
        // The dataset is disposed to release the image.
        all.get(0).getRasterDataset("MI_RASTER").dispose();
        SpatialInfo wgs84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);
        // 0..10 is far from 100..120, so the envelope search finds nothing.
        assertTrue(read(table.search(new FilterSearch(new String[] { "MI_Style" },
                new EnvelopeFilter("MI_RASTER", new Envelope(0, 0, 10, 10, wgs84)), null))).isEmpty());
        table.close();
    }

    private static NativeType kind(Path dir, String extra) throws Exception
    {
        return TABFile.read(writeTab(dir, extra)).getTabType();
    }

    /**
     * Writes a minimal header with no charset line plus the given lines, overwriting any earlier
     * k.tab.
     */
    private static File writeTab(Path dir, String extra) throws Exception
    {
        Path tab = dir.resolve("k.tab");
        Files.write(tab, ("!table\n!version 300\n\nDefinition Table\n" + extra).getBytes(StandardCharsets.ISO_8859_1));
        return tab.toFile();
    }
}
