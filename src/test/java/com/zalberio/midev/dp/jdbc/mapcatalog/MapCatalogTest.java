/*
 * Exercises MapCatalog on H2 in-memory databases, each test creating the
 * MAPINFO.MAPINFO_MAPCATALOG table by hand before writing or inserting catalog rows. Rows are read
 * back as Entry objects through getEntrySilently. The first test also opens the described table
 * through GenericJDBCDataProvider and inserts a feature, then checks that the row count and
 * extents in the catalog grew. Each test uses its own database name, so catalog rows from one test
 * are never seen by another.
 */
package com.zalberio.midev.dp.jdbc.mapcatalog;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.jdbc.MapCatalogUtilities;
import com.zalberio.midev.dp.jdbc.generic.GenericJDBCDataProvider;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.dp.mapcatalog.PredominantFeatureType;
import com.zalberio.midev.dp.mapcatalog.SpatialFormat;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MapCatalogTest
{
    /**
     * DB_CLOSE_DELAY=-1 keeps this in-memory database alive after its last connection closes. The
     * data provider and the second connection in the first test therefore still see the tables
     * made in the first try block; without it, H2 would drop them.
     */
    private static final String URL = "jdbc:h2:mem:mapcatalog;DB_CLOSE_DELAY=-1";

    /**
     * Creates the catalog schema and table with the columns MapCatalog reads and writes; the table
     * starts empty, so each test adds its own rows.
     */
    private static void createCatalog(final Statement s) throws Exception
    {
        s.execute("CREATE SCHEMA MAPINFO");
        s.execute("CREATE TABLE MAPINFO.MAPINFO_MAPCATALOG (SPATIALTYPE FLOAT, TABLENAME VARCHAR(32), OWNERNAME VARCHAR(32),"
                + " SPATIALCOLUMN VARCHAR(32), DB_X_LL FLOAT, DB_Y_LL FLOAT, DB_X_UR FLOAT, DB_Y_UR FLOAT,"
                + " VIEW_X_LL FLOAT, VIEW_Y_LL FLOAT, VIEW_X_UR FLOAT, VIEW_Y_UR FLOAT, COORDINATESYSTEM VARCHAR(254),"
                + " SYMBOL VARCHAR(254), XCOLUMNNAME VARCHAR(32), YCOLUMNNAME VARCHAR(32), RENDITIONTYPE INT,"
                + " RENDITIONCOLUMN VARCHAR(32), RENDITIONTABLE VARCHAR(32), NUMBER_ROWS INT)");
    }

    /**
     * An XY entry written for a table is read back; the table then opens as a point table from it,
     * and an insert grows the entry's row count and extents.
     */
    @Test
    void writtenEntryMakesAnXYTableWhoseInsertsUpdateIt() throws Exception
    {
        // The same description of "stops" in PUBLIC serves both lookups, before and after the
        // insert.
        final DataSourceEntityDescription stops = new DataSourceEntityDescription(new DataSourceNamespace("PUBLIC"), "stops", "TABLE");
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            createCatalog(s);
            // Quoted lowercase names stop H2 from upper-casing them, so the table keeps the name
            // "stops" used in the entry.
            s.execute("CREATE TABLE \"stops\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10), \"x\" DOUBLE, \"y\" DOUBLE)");
            s.execute("INSERT INTO \"stops\" VALUES (1, 'a', 1.0, 1.0), (2, 'b', 2.0, 3.0)");

            final Entry written = new Entry(SpatialFormat.XY, "stops", "PUBLIC", "x", "y", null,
                    new SpatialInfo(CoordSysConstants.longLatWGS84));
            // The extents are set to the bounding box of the two rows' points, (1,1) and (2,3),
            // and the row count matches the two inserted rows.
            written.setExtents(1.0, 1.0, 2.0, 3.0);
            written.setNumRows(2);
            new MapCatalog(c).update(written);

            // Reading right after update checks that the format, both coordinate column names, the
            // coordinate system and the row count make the round trip.
            final Entry read = MapCatalog.getEntrySilently(stops, c);
            assertEquals(SpatialFormat.XY, read.getSpatialFormat());
            assertEquals("x", read.getXColumn());
            assertEquals("y", read.getYColumn());
            assertEquals(CoordSysConstants.longLatWGS84, read.getSpatialInfo().getCoordSys());
            assertEquals(Integer.valueOf(2), read.getNumRows());
        }

        // This opens after the first connection has closed, which works only because of
        // DB_CLOSE_DELAY. The table exposes a geometry attribute "Obj" beside the plain column
        // "id", as used below.
        final IDataSourceTable table = GenericJDBCDataProvider.getInstance()
                .openDataSource(JDBCConnectionDefinitionFactory.createByUrl(URL)).openTable("PUBLIC", "stops");
        // The feature's metadata holds only "id" and "Obj", so no "name" value is set for the new
        // row.
        final Feature feature = new Feature(new FeatureMetadata(new IAttributeDefinition[] {
                table.getMetadata().getAttributeDefinitions().get("id"),
                table.getMetadata().getAttributeDefinitions().get("Obj") }));
        feature.setInt("id", 3);
        // The point (5,-1) lies below and to the right of the stored extents (1,1)-(2,3).
        feature.setFeatureGeometry("Obj", new Point(new SpatialInfo(CoordSysConstants.longLatWGS84), new DirectPosition(5.0, -1.0)));
        table.insert(feature);

        try (Connection c = DriverManager.getConnection(URL))
        {
            final Entry updated = MapCatalog.getEntrySilently(stops, c);
            // The count grows from the stored 2 to 3 after the single insert.
            assertEquals(Integer.valueOf(3), updated.getNumRows());
            final Envelope extents = updated.getExtents();
            // The extents are the union of (1,1)-(2,3) with (5,-1): LLX stays 1, LLY drops to -1,
            // URX grows to 5 and URY stays 3.
            assertEquals(1.0, extents.getLLX());
            assertEquals(-1.0, extents.getLLY());
            assertEquals(5.0, extents.getURX());
            assertEquals(3.0, extents.getURY());
        }
    }

    /**
     * A row written by another tool: owner and table match in any case, SPATIALTYPE 17.2 reads as
     * SQL Server areas, and a row lacking its coordinate system is skipped.
     */
    @Test
    void handMadeRowsAreDecodedAndIncompleteOnesSkipped() throws Exception
    {
        // Without DB_CLOSE_DELAY, this database lasts only while this connection is open.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:handmadecatalog"); Statement s = c.createStatement())
        {
            // exists is false before the catalog table is created and true right after, while the
            // table is still empty, so it tests for the table and not for rows.
            assertFalse(MapCatalog.exists(c));
            createCatalog(s);
            assertTrue(MapCatalog.exists(c));
            // Only five columns are filled, so extents and row count stay NULL, and the "roads"
            // row also has a NULL coordinate system.
            s.execute("INSERT INTO MAPINFO.MAPINFO_MAPCATALOG (SPATIALTYPE, TABLENAME, OWNERNAME, SPATIALCOLUMN, COORDINATESYSTEM)"
                    + " VALUES (17.2, 'parcels', 'dbo', 'geom', 'Earth Projection 1, 104'), (17.2, 'roads', 'dbo', 'geom', NULL)");

            // The upper-case owner "DBO" and name "PARCELS" still find the row stored as 'dbo' and
            // 'parcels'.
            final Entry parcels = MapCatalog.getEntrySilently(
                    new DataSourceEntityDescription(new DataSourceNamespace("DBO"), "PARCELS", "TABLE"), c);
            assertEquals(SpatialFormat.SQL_SERVER_2008, parcels.getSpatialFormat());
            assertEquals(PredominantFeatureType.AREAS, parcels.getFeatureType());
            assertEquals("geom", parcels.getSpatialColumn());
            // The test expects the coordinate-system text stored in the row to decode to long/lat
            // WGS84.
            assertEquals(CoordSysConstants.longLatWGS84, parcels.getSpatialInfo().getCoordSys());
            // The "roads" row exists, but with no coordinate system it gives null instead of an
            // entry.
            assertNull(MapCatalog.getEntrySilently(
                    new DataSourceEntityDescription(new DataSourceNamespace("dbo"), "roads", "TABLE"), c));
        }
    }

    /** Features inserted with two geometry columns add their count to the entry's rows once. */
    @Test
    void featuresOfTwoGeometryColumnsAreCountedOnce() throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:twocolumncatalog"); Statement s = c.createStatement())
        {
            createCatalog(s);
            final SpatialInfo wgs84 = new SpatialInfo(CoordSysConstants.longLatWGS84);
            // The entry starts with 2 rows, so the increment applied below can be seen in the
            // count.
            final Entry written = new Entry(SpatialFormat.XY, "trips", "PUBLIC", "x", "y", null, wgs84);
            written.setExtents(1.0, 1.0, 2.0, 3.0);
            written.setNumRows(2);
            new MapCatalog(c).update(written);

            final Envelope extents = new Envelope(0, 0, 1, 1, wgs84);
            final DataSourceEntityDescription trips = new DataSourceEntityDescription(new DataSourceNamespace("PUBLIC"), "trips", "TABLE");
            // Both geometry columns report extents for the same single inserted feature; the count
            // must go 2 + 1 = 3, not 2 + 1 + 1 = 4.
            MapCatalogUtilities.updateMapCatalog(c, trips, Map.of("start", extents, "end", extents), PredominantFeatureType.POINTS, 1);
            assertEquals(Integer.valueOf(3), MapCatalog.getEntrySilently(trips, c).getNumRows());
        }
    }
}
