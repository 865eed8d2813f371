/*
 * Tests the generic JDBC data provider against one named in-memory H2 database that all tests
 * share. Each test first creates its tables over a raw JDBC connection, then opens them through
 * the provider with the helpers openCities, open, openXYTable or openDepots. It then drives a
 * search, insert, update, delete, aggregation, envelope filter, index read, column hint, error
 * message or browse. Since the database outlives each test, every test uses table names of its
 * own, and a helper that creates a table can run once per name. Cursors are drained by names or
 * count, which dispose them.
 */
package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.dbms.jdbc.DataSourceConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.JDBCConnectionBrowser;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.delete.FilterDelete;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.update.FilterUpdate;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.util.OrderByDirection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GenericJDBCDataProviderTest
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
     * without it the tables created in the try blocks would vanish before the provider connects.
     */
    private static final String URL = "jdbc:h2:mem:genericjdbc;DB_CLOSE_DELAY=-1";

    private static IDataSourceTable openCities() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            // The identity column numbers the three rows 1, 2 and 3 in insert order, so Oslo has
            // key 1 and the next insert gets 4, as the test below counts on.
            s.execute("CREATE TABLE \"cities\" (\"id\" INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY,"
                    + " \"name\" VARCHAR(40), \"pop\" INT)");
            s.execute("INSERT INTO \"cities\" (\"name\", \"pop\") VALUES ('Oslo', 700), ('Lima', 9700), ('Quito', 2800)");
        }
        final GenericJDBCDataSource dataSource = GenericJDBCDataProvider.getInstance()
                .openDataSource(JDBCConnectionDefinitionFactory.createByUrl(URL));
        // JDBC metadata cannot tell a generated column: a hint marks the key read-only, so the
        // database makes it on insert.
        final ColumnHint generatedKey = new ColumnHint("id");
        generatedKey.setReadOnly(true);
        // The named definition carries the hint list; open below uses openTable(null, name), which
        // takes no hints.
        return dataSource.openTable(dataSource.createNamedTableDefinition(null, "cities", List.of(generatedKey)));
    }

    private static List<String> names(final ICursor cursor)
    {
        final List<String> names = new ArrayList<>();
        while (cursor.hasNext())
        {
            // Every search drained here must select "name", or each feature lacks the attribute
            // read.
            names.add(cursor.next().getString("name"));
        }
        // The cursor is disposed only after it is drained, so a caller must not use it afterwards.
        cursor.dispose();
        return names;
    }

    @Test
    void searchesByAttributeAndKeyAndInserts() throws Exception
    {
        final IDataSourceTable table = openCities();
        final SelectList nameAndPop = new SelectList(new String[] { "name", "pop" });

        // pop > 1000 keeps Lima (9700) and Quito (2800) and drops Oslo (700); ordering by "name"
        // fixes the list as Lima, Quito.
        assertEquals(List.of("Lima", "Quito"), names(table.search(new FilterSearch(nameAndPop,
                new AttributeFilter("pop", ComparisonOperator.GREATER_THAN, new AllType(1000)), "name"))));
        // Keys are passed as strings; "1" is Oslo's generated id.
        assertEquals(List.of("Oslo"), names(table.search(new FilterSearch(nameAndPop, new KeyFilter(Set.of("1")), null))));

        // The feature's metadata takes the table's own "name" and "pop" definitions and leaves out
        // "id", so the insert supplies no key and the database makes it.
        final Feature feature = new Feature(new FeatureMetadata(new IAttributeDefinition[] {
                table.getMetadata().getAttributeDefinitions().get("name"),
                table.getMetadata().getAttributeDefinitions().get("pop") }));
        feature.setString("name", "Accra");
        feature.setInt("pop", 2500);
        final IKey key = table.insert(feature);
        // Rows 1 to 3 exist, so the identity gives 4 and the returned key prints as "4".
        assertEquals("4", key.toString());

        // Reading the row back by the returned key shows that the insert stored both values under
        // that key.
        final ICursor byKey = table.search(new FilterSearch(nameAndPop, new KeyFilter(Set.of(key.toString())), null));
        final IFeature inserted = byKey.next();
        assertEquals("Accra", inserted.getString("name"));
        assertEquals(2500, inserted.getInt("pop"));
        byKey.dispose();
    }

    /** A search selecting nothing from a table without key counts the rows, the offset and limit applied. */
    @Test
    void countOnlySearchAppliesOffsetAndLimitToTheCount() throws Exception
    {
        // The notes table has no key column and five rows, a to e.
        final IDataSourceTable notes = open("notes", "CREATE TABLE \"notes\" (\"text\" VARCHAR(10))",
                "INSERT INTO \"notes\" VALUES ('a'), ('b'), ('c'), ('d'), ('e')");

        // Read from the two cases, the fifth argument acts as the limit and the sixth as the
        // offset: skipping 1 of 5 rows leaves 4, and a limit of 2 counts 2. Taken the other way
        // round, offset 2 and limit 1, the count would be 1.
        assertEquals(2, count(notes.search(new FilterSearch(new SelectList(), null, null, null, 2, 1))));
        // An offset of 10 passes all 5 rows, so nothing is left to count, even with no limit.
        assertEquals(0, count(notes.search(new FilterSearch(new SelectList(), null, null, null, null, 10))));
    }

    private static int count(final ICursor cursor)
    {
        int count = 0;
        while (cursor.hasNext())
        {
            // The feature itself is not read; only the number of steps matters.
            cursor.next();
            count++;
        }
        cursor.dispose();
        return count;
    }

    /** Creates and fills a table, then opens it through the generic provider. */
    private static IDataSourceTable open(final String table, final String create, final String insert) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            s.execute(create);
            s.execute(insert);
        }
        // The null first argument gives no catalog or schema, as the missing-table message below
        // shows for a lookup made this way.
        return GenericJDBCDataProvider.getInstance().openDataSource(JDBCConnectionDefinitionFactory.createByUrl(URL))
                .openTable(null, table);
    }

    /** A search over a table group that selects "*" gives every column of the table, named by its alias. */
    @Test
    void tableGroupSearchSelectingAllGivesEveryColumn() throws Exception
    {
        final IDataSourceTable rivers = open("rivers", "CREATE TABLE \"rivers\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10))",
                "INSERT INTO \"rivers\" VALUES (1, 'Glomma')");
        final TableSpecificationList tables = new TableSpecificationList();
        // The alias "r" prefixes each result column, giving "r.id" and "r.name".
        tables.add(new TableSpecification("rivers", "r"));
        // The search goes through the data source, which takes the table group: the specifications
        // with their aliases, and a Table wrapping the opened table.
        final ICursor cursor = ((GenericJDBCDataSource) rivers.getDataSource()).search(
                new FilterSearch(new SelectList(new String[] { "*" }), null, null), tables, null, null, List.<ITable>of(new Table(rivers)), null);
        final IFeature row = cursor.next();
        cursor.dispose();
        // Exactly two columns show that "*" expands to id and name and adds nothing else.
        assertEquals(2, row.getMetadata().getAttributeDefinitions().size());
        assertEquals(1, row.getInt("r.id"));
        assertEquals("Glomma", row.getString("r.name"));
    }

    /** Grouped sums: the GROUP_BY entry groups, the NONE entry of the same column selects it. */
    @Test
    void aggregatingSearchSumsByGroup() throws Exception
    {
        final IDataSourceTable towns = open("towns", "CREATE TABLE \"towns\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(2), \"pop\" INT)",
                "INSERT INTO \"towns\" VALUES (1, 'NO', 700), (2, 'PE', 1000), (3, 'NO', 600)");
        final AggregatingSelectList select = new AggregatingSelectList();
        select.add("name", AggregatingOperation.NONE);
        select.add("name", AggregatingOperation.GROUP_BY);
        select.add("pop", "sum", AggregatingOperation.SUM);
        // The NO rows sum to 700 + 600 = 1300 and the PE row to 1000, so descending by "sum" gives
        // NO before PE.
        assertEquals(List.of("NO", "PE"), names(towns.search(new AggregatingSearch(select, null, "sum", OrderByDirection.DESCENDING))));
    }

    /** X and Y columns named by hints make a point table: its "Obj" geometry can be searched by envelope. */
    @Test
    void xyTableSearchesItsPointsByEnvelope() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            s.execute("CREATE TABLE \"sites\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10), \"x\" DOUBLE, \"y\" DOUBLE)");
            // Only "in" (1 1) and "edge" (2 3) fall in the box from (0 0) to (2 3); "out" (8 1)
            // lies beyond x = 2.
            s.execute("INSERT INTO \"sites\" VALUES (1, 'in', 1.0, 1.0), (2, 'out', 8.0, 1.0), (3, 'edge', 2.0, 3.0)");
        }
        final IDataSourceTable sites = openXYTable("sites");

        // The arguments give the corners: minimum x and y, then maximum x and y, as the MBR test
        // below also reads them.
        final Envelope box = new Envelope(0, 0, 2, 3, new SpatialInfo(CoordSysConstants.longLatWGS84));
        final ICursor found = sites.search(new FilterSearch(new SelectList(new String[] { "name", "Obj" }),
                new EnvelopeFilter("Obj", box), "name"));
        final List<String> names = new ArrayList<>();
        while (found.hasNext())
        {
            final IFeature feature = found.next();
            names.add(feature.getString("name"));
            // Each found point's envelope must lie in the box, which checks the geometry built
            // from the x and y columns and not just the filter.
            assertTrue(box.contains(feature.getFeatureGeometry("Obj").getEnvelope()));
        }
        found.dispose();
        // "edge" sits on the box's corner and is still found, so the envelope filter counts the
        // boundary as inside. Ordering by name puts it before "in".
        assertEquals(List.of("edge", "in"), names);
    }

    /** Opens a new XY table of two points, (1 1) and (3 5). */
    private static IDataSourceTable openDepots(final String table) throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            // The table name is a parameter, so each caller gets a fresh table ("depots",
            // "stores") in the shared database.
            s.execute("CREATE TABLE \"" + table + "\" (\"id\" INT PRIMARY KEY, \"x\" DOUBLE, \"y\" DOUBLE)");
            s.execute("INSERT INTO \"" + table + "\" VALUES (1, 1.0, 1.0), (2, 3.0, 5.0)");
        }
        return openXYTable(table);
    }

    /** Opens a table as an XY table over its "x" and "y" columns, in WGS 84. */
    private static IDataSourceTable openXYTable(final String table)
    {
        final GenericJDBCDataSource dataSource = GenericJDBCDataProvider.getInstance()
                .openDataSource(JDBCConnectionDefinitionFactory.createByUrl(URL));
        final ColumnHint x = new ColumnHint("x");
        x.setXColumn(true);
        // Only the x hint is given the coordinate system; the y hint just marks its column.
        x.setSpatialInfo(new SpatialInfo(CoordSysConstants.longLatWGS84));
        final ColumnHint y = new ColumnHint("y");
        y.setYColumn(true);
        return dataSource.openTable(dataSource.createNamedTableDefinition(null, table, List.of(x, y)));
    }

    private static AggregatingSelectList boxAndCentre()
    {
        final AggregatingSelectList select = new AggregatingSelectList();
        // Both attributes aggregate the same "Obj" geometry under different names, which shows
        // each MBR attribute is filled on its own.
        select.add(new AggregatingQueryAttribute("Obj", "box", AggregatingOperation.MBR));
        select.add(new AggregatingQueryAttribute("Obj", "centre", AggregatingOperation.MBR_CENTROID));
        return select;
    }

    /** Two MBR attributes of an XY table both take the box of its points. */
    @Test
    void xyTableGivesEachMbrAttributeTheBoxOfItsPoints() throws Exception
    {
        final ICursor cursor = openDepots("depots").search(new AggregatingSearch(boxAndCentre()));
        final IFeature row = cursor.next();
        cursor.dispose();
        final SpatialInfo wgs84 = new SpatialInfo(CoordSysConstants.longLatWGS84);
        // The points (1 1) and (3 5) span x 1 to 3 and y 1 to 5.
        assertEquals(new Envelope(1, 1, 3, 5, wgs84), row.getFeatureGeometry("box").getEnvelope());
        // The centre is ((1 + 3) / 2, (1 + 5) / 2) = (2 3), a point, so its envelope has equal
        // minimum and maximum.
        assertEquals(new Envelope(2, 3, 2, 3, wgs84), row.getFeatureGeometry("centre").getEnvelope());
    }

    /** Over no rows, every MBR attribute of an XY table is null and a later count still reads. */
    @Test
    void xyTableNullsEachMbrAttributeOverNoRows() throws Exception
    {
        final AggregatingSelectList select = boxAndCentre();
        // The count is added after the two MBR attributes, so its column comes last and is read
        // after both null ones.
        select.add(new AggregatingQueryAttribute("id", "n", AggregatingOperation.COUNT_ALL));
        // Only ids 1 and 2 exist, so id > 9 matches no row, yet the aggregation still returns one
        // row.
        final ICursor cursor = openDepots("stores").search(new AggregatingSearch(select,
                new AttributeFilter("id", ComparisonOperator.GREATER_THAN, new AllType(9))));
        final IFeature row = cursor.next();
        cursor.dispose();
        assertTrue(row.isNull("box"));
        assertTrue(row.isNull("centre"));
        // COUNT_ALL over no rows is 0, not null.
        assertEquals(0, row.getInt("n"));
    }

    /** A table whose name has an underscore opens, with its own columns only, though a table the name also matches as a pattern sorts first. */
    @Test
    void opensATableWhoseNameMatchesAnotherAsAPattern() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            // In a JDBC metadata pattern "_" matches any one character, so "rail_way" taken as a
            // pattern also matches "railXway". 'X' sorts before '_', so this decoy comes first.
            s.execute("CREATE TABLE \"railXway\" (\"id\" INT PRIMARY KEY, \"gauge\" INT)");
        }
        final IDataSourceTable railway = open("rail_way", "CREATE TABLE \"rail_way\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10))",
                "INSERT INTO \"rail_way\" VALUES (1, 'Bergen')");
        // Both tables have two columns, so the count alone would not tell them apart; a mixed read
        // would give four. The "name" search below shows the right table was opened.
        assertEquals(2, railway.getMetadata().getAttributeDefinitions().size());
        assertEquals(List.of("Bergen"), names(railway.search(new FilterSearch(new SelectList(new String[] { "name" }), null, null))));
    }

    /** An index over two columns is read with both of them, in order. */
    @Test
    void readsEveryColumnOfAnIndex() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement())
        {
            // "from" and "to" are SQL keywords and must stay quoted.
            s.execute("CREATE TABLE \"roads\" (\"id\" INT PRIMARY KEY, \"from\" INT, \"to\" INT)");
            s.execute("CREATE INDEX \"ends\" ON \"roads\" (\"from\", \"to\")");
            // The index is picked out by name from every index read for PUBLIC.roads.
            final JDBCIndex ends = JDBCUtilities.getTableIndices(c, new DataSourceEntityDescription(new DataSourceNamespace("PUBLIC"), "roads", "TABLE"))
                    .stream().filter(index -> index.getIndexName().equals("ends")).findFirst().orElseThrow();
            // The column order of the index is kept: "from" before "to".
            assertEquals(List.of("from", "to"), ends.getIndexFields());
        }
    }

    /** A query's numeric column of 10 digits, 2 after the point, has 2 decimals. */
    @Test
    void queryColumnHintsTakeTheScaleAsDecimals() throws Exception
    {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT CAST(1.5 AS DECIMAL(10, 2)) AS \"price\""))
        {
            // DECIMAL(10, 2) has precision 10 and scale 2; the hint takes the scale, 2, not the
            // precision.
            assertEquals(2, JDBCUtilities.createColumnHints(rs).get(0).getDecimals());
        }
    }

    /** The message of a missing table names it with the catalog and schema it was looked for in (none given here). */
    @Test
    void missingTableIsNamedWithItsCatalogAndSchema() throws Exception
    {
        final GenericJDBCDataSource dataSource = GenericJDBCDataProvider.getInstance()
                .openDataSource(JDBCConnectionDefinitionFactory.createByUrl(URL));
        // The absent catalog and schema print as "null" in the message.
        assertEquals("Table not found: nosuch (catalog null, schema null)",
                assertThrows(JDBCDataProviderRuntimeException.class, () -> dataSource.openTable(null, "nosuch")).getMessage());
    }

    @Test
    void updatesAndDeletesByFilter() throws Exception
    {
        final IDataSourceTable ports = open("ports", "CREATE TABLE \"ports\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10), \"pop\" INT)",
                "INSERT INTO \"ports\" VALUES (1, 'Oslo', 700), (2, 'Lima', 9700), (3, 'Quito', 2800)");
        // Only Lima matches the name, so one row is updated, its pop going from 9700 to 50.
        assertEquals(1, ((IUpdateableDataSourceTable) ports).update(new FilterUpdate(Map.of("pop", new AllType(50)),
                new AttributeFilter("name", ComparisonOperator.EQUAL, new AllType("Lima")))));
        // The count of 2 depends on the update having run first: Oslo (700) and Lima, now 50, are
        // under 1000, while Lima's old 9700 would have survived.
        assertEquals(2, ((IDeleteableDataSourceTable) ports).delete(new FilterDelete(
                new AttributeFilter("pop", ComparisonOperator.LESS_THAN, new AllType(1000)))));
        assertEquals(List.of("Quito"), names(ports.search(new FilterSearch(new SelectList(new String[] { "name" }), null, null))));
    }

    /** A javax.sql.DataSource of the caller serves the provider's connections. */
    @Test
    void opensATableThroughAWrappedDataSource() throws Exception
    {
        // The returned table is not used; the call only creates and fills "lakes" in the shared
        // database.
        open("lakes", "CREATE TABLE \"lakes\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10))", "INSERT INTO \"lakes\" VALUES (1, 'Mjosa')");
        final JdbcDataSource h2 = new JdbcDataSource();
        // The caller's data source uses the same URL, so it reaches the in-memory database that
        // holds "lakes".
        h2.setURL(URL);
        final IDataSourceTable lakes = GenericJDBCDataProvider.getInstance()
                .openDataSource(new DataSourceConnectionDefinition(h2)).openTable(null, "lakes");
        assertEquals(List.of("Mjosa"), names(lakes.search(new FilterSearch(new SelectList(new String[] { "name" }), null, null))));
    }

    /** Browsing a table without spatial column offers its numeric columns, the likely x and y first. */
    @Test
    void browsingATableGuessesItsXYColumns() throws Exception
    {
        open("stations", "CREATE TABLE \"stations\" (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(10), \"lat\" DOUBLE, \"lon\" DOUBLE)",
                "INSERT INTO \"stations\" VALUES (1, 'a', 60.0, 10.0)");
        // The path names the schema and then the table.
        final IConnectionBrowserNode node = new JDBCConnectionBrowser().browse(new com.zalberio.midev.data.Connection("db",
                GenericJDBCDataProvider.getInstance().createDataSourceDefinition(JDBCConnectionDefinitionFactory.createByUrl(URL))),
                "PUBLIC/stations", true);
        final Map<String, Object> details = new HashMap<>();
        node.collectDetails(details);
        assertEquals("PUBLIC/stations", node.getPath());
        assertEquals(List.of("id", "lat", "lon"), details.get("xyColumns"));
        // Longitude is offered as x and latitude as y, though lat comes before lon in the table.
        assertEquals("lon", details.get("xColumn"));
        assertEquals("lat", details.get("yColumn"));
        assertEquals(0, details.get("spatialFormat"));
    }
}
