/*
 * Exercises the GeoPackage provider against real SQLite files in a temporary directory.
 * createPlaces makes a package from the provider's template and adds, over raw JDBC, a point table
 * with its contents and geometry-column rows and an R-tree index. It then opens the package
 * through the provider; place builds features and names drains cursors. The tests cover insert,
 * sorted and envelope searches, an MBR aggregate, update and delete, browsing, and opening through
 * the file data provider. They also cover index listing, the bounds recorded on the first insert
 * and table-definition equality.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataProvider;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.update.FilterUpdate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeoPackageDataProviderTest
{
    /**
     * WGS 84 spatial info shared by the test geometries and envelopes, matching the srs_id 4326
     * given to the table.
     */
    private static final SpatialInfo WGS84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);

    /**
     * A fresh directory for each test, filled in by JUnit.
     */
    @TempDir
    File m_dir;

    /** A new GeoPackage (from the template) with a point table "places" and its R-tree index. */
    private GeoPackageDataSource createPlaces() throws Exception
    {
        final GeoPackageDataProvider provider = GeoPackageDataProvider.getInstance();
        // The package is created and closed straight away, before the schema below is added over
        // its own JDBC connection.
        provider.createDataSource(provider.createDataSourceDefinition(m_dir, "test.gpkg")).close();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(m_dir, "test.gpkg"));
             Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE places (fid INTEGER PRIMARY KEY AUTOINCREMENT, geom POINT, name TEXT)");
            // These rows register places as a features table and geom as its POINT column in SRS
            // 4326, with z and m flags 0.
            s.execute("INSERT INTO gpkg_contents (table_name, data_type, identifier, srs_id) VALUES ('places', 'features', 'places', 4326)");
            s.execute("INSERT INTO gpkg_geometry_columns VALUES ('places', 'geom', 'POINT', 4326, 0, 0)");
            // The virtual table follows the rtree_<table>_<column> naming of the GeoPackage R-tree
            // index, and the trigger copies the extent of each new non-empty geometry into it.
            s.execute("CREATE VIRTUAL TABLE rtree_places_geom USING rtree(id, minx, maxx, miny, maxy)");
            // The trigger calls ST_IsEmpty, ST_MinX and the like, which SQLite resolves on
            // whichever connection performs the insert, so the provider's connection has to supply
            // them.
            s.execute("CREATE TRIGGER rtree_places_geom_insert AFTER INSERT ON places WHEN (new.geom NOT NULL AND NOT ST_IsEmpty(NEW.geom))"
                    + " BEGIN INSERT OR REPLACE INTO rtree_places_geom VALUES (NEW.fid, ST_MinX(NEW.geom), ST_MaxX(NEW.geom),"
                    + " ST_MinY(NEW.geom), ST_MaxY(NEW.geom)); END");
        }
        // The try block has already closed the JDBC connection; opening now returns the provider's
        // data source for the file.
        return provider.openDataSource(m_dir, "test.gpkg");
    }

    private static IFeature place(final IDataSourceTable table, final String name, final double x, final double y)
    {
        // Only name and geom are set, with their definitions taken from the table, so the fid is
        // left to the AUTOINCREMENT key.
        final Feature feature = new Feature(new FeatureMetadata(new IAttributeDefinition[] {
                table.getMetadata().getAttributeDefinitions().get("name"),
                table.getMetadata().getAttributeDefinitions().get("geom") }));
        feature.setString("name", name);
        feature.setFeatureGeometry("geom", new GeometryFactory(WGS84).newPoint(new DirectPosition(x, y)));
        return feature;
    }

    private static List<String> names(final ICursor cursor)
    {
        final List<String> names = new ArrayList<>();
        try
        {
            while (cursor.hasNext())
            {
                names.add(cursor.next().getString("name"));
            }
        }
        finally
        {
            // Disposes the cursor even if reading fails.
            cursor.dispose();
        }
        return names;
    }

    @Test
    void opensListsInsertsReadsAndSearchesByEnvelope() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        final List<ITableDefinition> tables = dataSource.getTableDefinitions();
        // Only places is listed, none of the package's own tables.
        assertEquals(1, tables.size());

        final IDataSourceTable table = dataSource.openTable(null, "places");
        final IKey paris = table.insert(place(table, "Paris", 2.35, 48.86));
        table.insert(place(table, "Berlin", 13.40, 52.52));
        table.insert(place(table, "Madrid", -3.70, 40.42));
        // AUTOINCREMENT gives the first row fid 1, and the key prints as that number.
        assertEquals("1", paris.toString());

        final ICursor all = table.search(new FilterSearch(new SelectList(new String[] { "name", "geom" }), null, "name"));
        assertTrue(all.hasNext());
        final IFeature first = all.next();
        // Sorted by name, Berlin comes before Madrid and Paris.
        assertEquals("Berlin", first.getString("name"));
        final IFeatureGeometry geometry = first.getFeatureGeometry("geom");
        // A point's envelope has its lower-left corner at the point itself.
        assertEquals(13.40, geometry.getEnvelope().getLLX(), 1e-9);
        assertEquals(52.52, geometry.getEnvelope().getLLY(), 1e-9);
        all.dispose();

        final Envelope westernEurope = new Envelope(-5, 40, 5, 50, WGS84);
        // Longitudes -5 to 5 and latitudes 40 to 50 contain Madrid (-3.70, 40.42) and Paris (2.35,
        // 48.86), but not Berlin at longitude 13.40.
        final ICursor found = table.search(new FilterSearch(new SelectList(new String[] { "name" }),
                new EnvelopeFilter("geom", westernEurope), "name"));
        assertEquals(List.of("Madrid", "Paris"), names(found));

        final AggregatingSelectList mbr = new AggregatingSelectList();
        mbr.add(new AggregatingQueryAttribute("geom", "box", AggregatingOperation.MBR));
        final ICursor box = table.search(new AggregatingSearch(mbr));
        final IFeatureGeometry rectangle = box.next().getFeatureGeometry("box");
        box.dispose();
        // The MBR of all three points takes its minimums from Madrid and its maximums from Berlin.
        assertEquals(new Envelope(-3.70, 40.42, 13.40, 52.52, WGS84), rectangle.getEnvelope());
        dataSource.close();
    }

    @Test
    void aFileWithoutContentsTableIsNoGeoPackage() throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(m_dir, "plain.sqlite"));
             Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE t (id INTEGER PRIMARY KEY)");
        }
        // The file has no gpkg_contents table, so opening it as a GeoPackage throws.
        assertThrows(RuntimeException.class, () -> GeoPackageDataProvider.getInstance().openDataSource(m_dir, "plain.sqlite"));
    }

    /** Browsing a package lists its tables and leaves the shared data source open for its other users. */
    @Test
    void browsingKeepsTheSharedDataSourceOpen() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        // Browsing goes through a generic connection over the directory, not through dataSource.
        final IConnectionBrowserNode node = new GeoPackageConnectionBrowser().browse(new com.zalberio.midev.data.Connection(
                "files", new FileDataSourceDefinition(new FileConnectionDefinition(m_dir))), "test.gpkg", true);
        assertEquals(List.of("test.gpkg/places"), node.getChildren().stream().map(IConnectionBrowserNode::getPath).toList());
        assertFalse(dataSource.isClosed());
        // Opening the same file again returns the very instance created above, so browsing must
        // not have closed it.
        assertSame(dataSource, GeoPackageDataProvider.getInstance().openDataSource(m_dir, "test.gpkg"));
        dataSource.close();
    }

    @Test
    void updatesAndDeletesFeatures() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        final IDataSourceTable table = dataSource.openTable(null, "places");
        final IKey paris = table.insert(place(table, "Paris", 2.35, 48.86));
        table.insert(place(table, "Berlin", 13.40, 52.52));
        // Exactly one row, Berlin, is renamed to Bonn.
        assertEquals(1, ((IUpdateableDataSourceTable) table).update(new FilterUpdate(Map.of("name", new AllType("Bonn")),
                new AttributeFilter("name", ComparisonOperator.EQUAL, new AllType("Berlin")))));
        // Deleting by the key returned at insert removes Paris.
        assertEquals(1, ((IDeleteableDataSourceTable) table).delete(new PrimaryKeyDelete(List.of(paris), null)));
        assertEquals(List.of("Bonn"), names(table.search(new FilterSearch(new SelectList(new String[] { "name" }), null, null))));
        dataSource.close();
    }

    /** The file data provider hands a GeoPackage table definition to the GeoPackage handler. */
    @Test
    void theFileDataProviderOpensAGeoPackageTable() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        // The table definition comes from the GeoPackage data source but is opened by the file
        // data provider; the insert through it shows up when read back through dataSource.
        final IDataSourceTable table = FileDataProvider.getInstance().openDataSource(FileDataProvider.getInstance()
                .createDataSourceDefinition(new FileConnectionDefinition(m_dir))).openTable(dataSource.createNamedTableDefinition(null, "places"));
        table.insert(place(table, "Oslo", 10.75, 59.91));
        assertEquals(List.of("Oslo"), names(dataSource.openTable(null, "places").search(
                new FilterSearch(new SelectList(new String[] { "name" }), null, null))));
        dataSource.close();
    }

    /** A primary key that SQLite backs by an automatic index is reported as that one index. */
    @Test
    void aKeyBackedByAnAutomaticIndexIsListedOnce() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(m_dir, "test.gpkg")))
        {
            try (Statement s = c.createStatement())
            {
                // A TEXT primary key is not the rowid, so SQLite backs it with an automatic unique
                // index, which must be reported once, on code.
                s.execute("CREATE TABLE codes (code TEXT PRIMARY KEY, name TEXT)");
            }
            final List<JDBCIndex> indices = GeoPackageIndicesProvider.getInstance().create(c, dataSource.createNamedTableDefinition(null, "codes"));
            assertEquals(1, indices.size());
            assertEquals(List.of("code"), indices.get(0).getIndexFields());
        }
        dataSource.close();
    }

    /** The first insert into a table whose contents row has no bounds records the bounds of what it inserts. */
    @Test
    void firstInsertRecordsTheBoundsOfItsFeatures() throws Exception
    {
        final GeoPackageDataSource dataSource = createPlaces();
        final IDataSourceTable table = dataSource.openTable(null, "places");
        table.insert(place(table, "Paris", 2.35, 48.86));
        // The data source is closed before the file is read again over plain JDBC.
        dataSource.close();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(m_dir, "test.gpkg"));
             Statement s = c.createStatement();
             ResultSet bounds = s.executeQuery("SELECT min_x, min_y, max_x, max_y FROM gpkg_contents WHERE table_name = 'places'"))
        {
            assertTrue(bounds.next());
            // One point gives equal minimum and maximum, so both corners are 2.35, 48.86.
            assertEquals(2.35, bounds.getDouble(1), 1e-9);
            assertEquals(48.86, bounds.getDouble(2), 1e-9);
            assertEquals(2.35, bounds.getDouble(3), 1e-9);
            assertEquals(48.86, bounds.getDouble(4), 1e-9);
        }
    }

    /** Two definitions of one table, neither given column hints, are equal. */
    @Test
    void definitionsOfOneTableWithoutHintsAreEqual()
    {
        final GeoPackageTableDefinition first = new GeoPackageTableDefinition("test.gpkg");
        first.setName("places");
        final GeoPackageTableDefinition second = new GeoPackageTableDefinition("test.gpkg");
        second.setName("places");
        assertEquals(first, second);
    }
}
