/*
 * Round-trips database data-source settings through the workspace XML format. One test builds a
 * workspace with XmlWriterImpl whose named PostGIS connection feeds a read-only table, parses it
 * with MWSReader and reads a point from the live table. Another writes a workspace over an
 * in-memory H2 table with MWSWriter and reads it back. The rest write column hints with
 * DBDataSourceMetadataWriter and parse them with DBDataSourceMetadataParser, or read a query
 * definition through DBDataProviderHandler.
 */
package com.zalberio.midev.xml.mws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.dp.jdbc.JDBCQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.generic.GenericJDBCDataSource;
import com.zalberio.midev.dp.jdbc.generic.GenericJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.postgis.PostGISTestServer;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DBDataProviderHandlerTest
{
    /**
     * Namespace of every workspace element written or read below.
     */
    private static final String MXP = "http://www.zalberio.com/mxp";

    /** A workspace with a named postgis connection and a data source over one of its tables. */
    private static String workspace()
    {
        // Writes the workspace into memory. Each writeEndElement closes the most recently opened
        // element, so the calls must stay balanced and in nesting order.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        // The reader refuses a workspace without a version attribute, as MWSReaderTest checks.
        w.writeStartElement("WorkSpace", MXP);
        w.writeAttributeString("version", "1.0");
        w.writeAttributeString("date", "2020-05-01T10:00:00Z");
        w.writeStartElement("ConnectionSet", MXP);
        w.writeStartElement("DBConnection", MXP);
        w.writeAttributeString("dbType", "postgis");
        w.writeElementString("ConnectionName", MXP, "gis");
        w.writeStartElement("JDBCDriverParameters", MXP);
        // URL and credentials come from PostGISTestServer, so the workspace points at the same
        // server the test fills.
        w.writeElementString("JDBCUrl", MXP, PostGISTestServer.URL);
        w.writeStartElement("DriverPropertySet", MXP);
        property(w, "user", PostGISTestServer.USER);
        property(w, "password", PostGISTestServer.PASSWORD);
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeStartElement("DataSourceDefinitionSet", MXP);
        w.writeStartElement("DBDataSourceDefinition", MXP);
        w.writeAttributeString("id", "id1");
        // readOnly is expected to reach the table metadata; see the last assertion of the PostGIS
        // test.
        w.writeAttributeString("readOnly", "true");
        w.writeElementString("DataSourceName", MXP, "Harbours");
        w.writeStartElement("ConnectionMember", MXP);
        // The member refers to the connection by the name given above, "gis", not by an id.
        w.writeElementString("ConnectionName", MXP, "gis");
        w.writeEndElement();
        // Must match the table that the PostGIS test creates.
        w.writeElementString("DBTable", MXP, "midev_harbours");
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * One driver property, written as a Property element with name and value attributes.
     */
    private static void property(final IXmlWriter w, final String name, final String value)
    {
        w.writeStartElement("Property", MXP);
        w.writeAttributeString("name", name);
        w.writeAttributeString("value", value);
        w.writeEndElement();
    }

    @Test
    void postgisTableOfTheWorkspaceIsReadWithItsGeometries()
    {
        // Dropping and re-creating the table makes each run start from exactly one row, Bergen at
        // 5.3, 60.4 in SRID 4326.
        PostGISTestServer.execute("DROP TABLE IF EXISTS midev_harbours",
                "CREATE TABLE midev_harbours (id int PRIMARY KEY, name varchar(20), geom geometry(Point, 4326))",
                "INSERT INTO midev_harbours VALUES (1, 'Bergen', ST_SetSRID(ST_MakePoint(5.3, 60.4), 4326))");

        // The reader is given null for its directory argument, since no file paths are involved.
        Workspace workspace = new MWSReader(null).parse(XmlReaderUtilities.getReader(workspace()));

        // The depot key is the DataSourceName, "Harbours", not the database table name.
        ITable harbours = workspace.getTableDepot().get("Harbours");
        // Only the name and geom columns are selected; the other two arguments are left null.
        ICursor cursor = harbours.search(new FilterSearch(new SelectList(new String[] { "name", "geom" }), null, null));
        Point bergen = (Point) cursor.next().getFeatureGeometry("geom");
        // The cursor is disposed before the asserts, so a failure does not leave it open.
        cursor.dispose();
        assertEquals(5.3, bergen.getX(), 1e-9);
        assertEquals(60.4, bergen.getY(), 1e-9);
        assertTrue(harbours.getMetadata().isReadOnly());
    }

    @Test
    void connectionByUrlAloneIsWrittenAndReadBack() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after this connection closes, so
        // the provider's own connection still sees the table.
        String url = "jdbc:h2:mem:mwsbyurl;DB_CLOSE_DELAY=-1";
        try (java.sql.Connection c = DriverManager.getConnection(url))
        {
            // The name is quoted so that H2 keeps it in lower case instead of upper-casing it.
            c.createStatement().execute("CREATE TABLE \"towns\" (\"id\" INT PRIMARY KEY)");
        }
        // The connection is defined by its URL alone, with no user or password, which is the case
        // whose writing is being checked.
        GenericJDBCDataSource dataSource = GenericJDBCDataProvider.getInstance().openDataSource(JDBCConnectionDefinitionFactory.createByUrl(url));
        TableDepot depot = new TableDepot();
        depot.add("Towns", new Table(dataSource.openTable(dataSource.createNamedTableDefinition(null, "towns", null))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        // A workspace with the single table and no maps.
        new MWSWriter(w).write(new Workspace(depot, List.of()));
        w.close();

        Workspace workspace = new MWSReader(null).parse(XmlReaderUtilities.getReader(out.toString(StandardCharsets.UTF_8)));

        // Finding the id column shows that the connection was written and re-opened from the XML
        // alone.
        assertTrue(workspace.getTableDepot().get("Towns").getMetadata().getAttributeDefinitions().contains("id"));
    }

    @Test
    void columnHintsAreWrittenAsMetadataAndParsedBack()
    {
        // The four hints cover a styled geometry column with SRID, a style column, a unique
        // integer key and a column with only a precision set.
        ColumnHint geometry = new ColumnHint("geom");
        geometry.setAttributeType(AttributeType.FEATURE_GEOMETRY);
        geometry.setSpatialInfo(new SpatialInfo(CoordSysConstants.longLatWGS84));
        geometry.setSrid("4326");
        geometry.setStyle(StyleFactory.createLineStyle(Color.RED, new PaperLength(2, PaperUnit.PIXEL)));
        ColumnHint style = new ColumnHint("mistyle");
        style.setAttributeType(AttributeType.STYLE);
        style.setStyleType(StyleType.MAPBASIC);
        ColumnHint key = new ColumnHint("id");
        key.setAttributeType(AttributeType.INTEGER);
        key.setUnique(Boolean.TRUE);
        ColumnHint geohash = new ColumnHint("gh");
        geohash.setPrecision(7);
        List<ColumnHint> hints = List.of(geometry, style, key, geohash);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        DBDataSourceMetadataWriter.writeColumnHintsAsDBDataSourceMetadata(hints, w);
        w.close();

        List<ColumnHint> back = new DBDataSourceMetadataParser().parse(XmlReaderUtilities.getReader(out.toString(StandardCharsets.UTF_8)));

        // The expected geometry hint is changed only after writing. Equality then holds only if
        // parsing links the geometry column to the MapBasic style column that sits beside it.
        geometry.setStyleColumn("mistyle");
        geometry.setStyleType(StyleType.MAPBASIC);
        // Compares the whole lists in order, so every written hint must come back equal and in the
        // same position.
        assertEquals(hints, back);
    }

    @Test
    void readOnlyColumnsOfAQueryAreReadBack()
    {
        // A query definition (DBQuery) rather than a table, listing one read-only attribute.
        String xml = "<DBDataSourceDefinition xmlns='" + MXP + "' id='q1'><DataSourceName>Q</DataSourceName>"
                + "<ConnectionMember><ConnectionName>gis</ConnectionName></ConnectionMember>"
                + "<DBQuery><Query>select * from t</Query></DBQuery>"
                + "<ReadOnlyAttributes><ReadOnlyAttribute>name</ReadOnlyAttribute></ReadOnlyAttributes></DBDataSourceDefinition>";

        // An empty connection list is passed; the test only inspects the table definition that is
        // built.
        MWSDataSourceDefinition definition = new DBDataProviderHandler().readDataSourceDefinition(
                XmlReaderUtilities.getReader(xml), new ArrayList<>());

        // The read-only attribute turns into the first column hint of the query definition.
        ColumnHint name = ((JDBCQueryTableDefinition) definition.getTableDefinition()).getColumnHints().get(0);
        assertEquals("name", name.getName());
        assertTrue(name.getReadOnly());
    }

    @Test
    void styleColumnWithoutStyleTypeBesideXYColumnsIsWritten()
    {
        // X and Y columns with a style column that has no style type set.
        ColumnHint x = new ColumnHint("lon");
        x.setXColumn(true);
        ColumnHint y = new ColumnHint("lat");
        y.setYColumn(true);
        ColumnHint style = new ColumnHint("mistyle");
        style.setAttributeType(AttributeType.STYLE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        DBDataSourceMetadataWriter.writeColumnHintsAsDBDataSourceMetadata(List.of(x, y, style), w);
        w.close();

        List<ColumnHint> back = new DBDataSourceMetadataParser().parse(XmlReaderUtilities.getReader(out.toString(StandardCharsets.UTF_8)));

        // A style column written without a style type reads back as StyleType.NONE, and the X flag
        // survives beside it.
        assertEquals(StyleType.NONE, ColumnHint.getColumnHint(back, "mistyle").getStyleType());
        assertTrue(ColumnHint.getColumnHint(back, "lon").isXColumn());
    }
}
