/*
 * Parses MXP workspace documents with MWSReader and checks what it builds. The main workspace,
 * built in memory with XmlWriterImpl, holds one inline GML feature collection and one map whose
 * FeatureLayer refers to that collection by its definition id. The reader must return that map,
 * its view and the layer over the inline table. Other tests open a TAB table through a
 * FileConnection, reject a workspace with no version attribute, and resolve a stored resource
 * through RepositoryResourceResolver.
 */
package com.zalberio.midev.xml.mws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.mws.PersistenceException;
import com.zalberio.midev.persistence.gml.Gml3GeometryWriter;
import com.zalberio.midev.persistence.gml.GmlHandlerFactory;
import com.zalberio.midev.persistence.gml.NoIdWriter;
import com.zalberio.midev.repository.RepositoryTestSupport;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.XMLResourceFactory;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class MWSReaderTest
{
    private static final String MXP = "http://www.zalberio.com/mxp";

    /**
     * Every geometry and the feature metadata share this one Web Mercator spatial info.
     */
    private static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    /** A workspace with one inline feature collection of two points and one map showing it. */
    private static String workspace()
    {
        FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition("Name", 20),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", MERCATOR)));
        FeatureCollection harbours = new FeatureCollection("Harbours", metadata);
        // Two features, i = 1 and 2, at (1000, 500) and (2000, 500).
        for (int i = 1; i <= 2; i++)
        {
            Feature feature = new Feature(metadata);
            feature.setString("Name", "Quay " + i);
            feature.setFeatureGeometry("Obj", new Point(MERCATOR, new DirectPosition(i * 1000, 500)));
            harbours.add(feature);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        w.writeStartElement("WorkSpace", MXP);
        w.writeAttributeString("version", "1.0");
        w.writeAttributeString("date", "2020-05-01T10:00:00Z");
        w.writeAttributeString("name", "harbours");
        // An empty ConnectionSet, since the only data source is inline.
        w.writeStartElement("ConnectionSet", MXP);
        w.writeEndElement();
        w.writeStartElement("DataSourceDefinitionSet", MXP);
        w.writeStartElement("FeatureCollectionDataSourceDefinition", MXP);
        w.writeAttributeString("id", "id1");
        w.writeElementString("DataSourceName", MXP, "Harbours");
        // The features are written as GML inside the data-source definition, so no external
        // storage is needed.
        GmlHandlerFactory.writeFeatureCollection(MXP, w, harbours);
        w.writeEndElement();
        w.writeEndElement();
        w.writeStartElement("MapDefinitionSet", MXP);
        w.writeStartElement("MapDefinition", MXP);
        w.writeAttributeString("name", "Ports");
        w.writeAttributeString("alias", "ports");
        w.writeStartElement("DisplayConditions", MXP);
        w.writeStartElement("MapSize", MXP);
        // Image size in pixels, 400 by 200; the width reappears as the paper width of the view.
        w.writeAttributeString("uom", "mapinfo:imagesize pixel");
        w.writeElementString("ImageWidth", MXP, "400");
        w.writeElementString("ImageHeight", MXP, "200");
        w.writeEndElement();
        w.writeStartElement("ZoomAndCenter", MXP);
        w.writeStartElement("MapZoom", MXP);
        w.writeAttributeString("uom", "mapinfo:length m");
        // Zoom of 4000 metres, checked again after reading.
        w.writeString("4000");
        w.writeEndElement();
        // The map centre is a GML point at (1500, 500), midway between the two features.
        new Gml3GeometryWriter(new NoIdWriter()).writePoint(w, new Point(MERCATOR, new DirectPosition(1500, 500)));
        w.writeEndElement();
        w.writeStartElement("DisplayCoordSys", MXP);
        w.writeElementString("SRSName", MXP, "EPSG:3857");
        w.writeEndElement();
        w.writeEndElement();
        w.writeStartElement("LayerList", MXP);
        w.writeStartElement("FeatureLayer", MXP);
        w.writeAttributeString("name", "Harbours");
        w.writeAttributeString("alias", "harbours");
        // The layer is bound to its data by the definition id "id1", not by the data-source name.
        w.writeStartElement("DataSourceRef", MXP);
        w.writeAttributeString("ref", "id1");
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.writeEndElement();
        w.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void workspaceIsReadIntoAMapWithItsViewAndAFeatureLayerOverTheInlineTable()
    {
        // The reader is given null for its directory argument; no file paths are used here.
        Workspace workspace = new MWSReader(null).parse(XmlReaderUtilities.getReader(workspace()));

        assertEquals("harbours", workspace.getName());
        assertEquals(1, workspace.getMapAndViews().size());
        IMapAndView mapAndView = workspace.getMapAndViews().get(0);
        assertEquals("Ports", mapAndView.getMap().getName());
        MapView view = mapAndView.getView();
        // The zoom is read back in metres, and the centre X comes from the GML point.
        assertEquals(4000, view.getZoom().getValue(LinearUnit.METER), 1e-6);
        assertEquals(1500, view.getCenter().getX(), 1e-6);
        assertEquals(400, view.getPaperDimension().getWidth(), 1e-9);

        assertEquals(1, mapAndView.getMap().getLayers().size());
        IFeatureLayer layer = (IFeatureLayer) mapAndView.getMap().getLayers().get(0);
        // The layer's name attribute becomes its description, and its alias becomes the layer id.
        assertEquals("Harbours", layer.getDescription());
        assertEquals("harbours", layer.getLayerId());
        // Both inline features are present in the layer's table.
        assertEquals(2, layer.getTable().getMetadata().getCount());
        assertTrue(workspace.getTableDepot().contains("Harbours"));
    }

    @Test
    void aTabTableIsOpenedThroughAFileConnection() throws Exception
    {
        // The folder that holds the ll.tab test resource; it becomes the FilePath of the
        // connection.
        File dir = new File(MWSReaderTest.class.getResource("/com/zalberio/midev/dp/tab/ll.tab").toURI()).getParentFile();
        String xml = placesOfAFileConnection(dir);
        ITableMetadata metadata = new MWSReader(null).parse(XmlReaderUtilities.getReader(xml)).getTableDepot()
                .get("Places").getMetadata();
        // 48.85 is the expected upper-right Y of the geometry envelope of ll.tab.
        assertEquals(48.85, metadata.getEnvelope("Obj").getURY(), 1e-6);
        assertEquals(MVL.TRUE, metadata.hasPointGeometries("Obj"));
    }

    @Test
    void aTabTableOfAFileConnectionIsResolvedInTheConnectionDirectory() throws Exception
    {
        File dir = new File(MWSReaderTest.class.getResource("/com/zalberio/midev/dp/tab/ll.tab").toURI()).getParentFile();
        String xml = placesOfAFileConnection(dir);
        // The reader is handed a different directory, "seamless", yet the table is still found
        // because the FileConnection's own path locates the file.
        ITableMetadata metadata = new MWSReader(new File(dir, "seamless")).parse(XmlReaderUtilities.getReader(xml))
                .getTableDepot().get("Places").getMetadata();
        assertEquals(48.85, metadata.getEnvelope("Obj").getURY(), 1e-6);
    }

    /** A workspace whose "Places" table is ll.tab in the folder of its FileConnection "maps". */
    private static String placesOfAFileConnection(File dir)
    {
        // The folder path is inserted into the XML text as it is, without escaping.
        return "<WorkSpace xmlns=\"" + MXP + "\" version=\"1.0\" date=\"2020-05-01T10:00:00Z\"><ConnectionSet>"
                + "<FileConnection><ConnectionName>maps</ConnectionName><FilePath>" + dir + "</FilePath></FileConnection>"
                + "</ConnectionSet><DataSourceDefinitionSet><TABFileDataSourceDefinition id=\"id1\">"
                + "<DataSourceName>Places</DataSourceName><ConnectionMember><ConnectionName>maps</ConnectionName>"
                + "</ConnectionMember><FileName>ll.tab</FileName></TABFileDataSourceDefinition>"
                + "</DataSourceDefinitionSet></WorkSpace>";
    }

    @Test
    void workspaceWithoutAVersionIsRefused()
    {
        // Removing the version attribute from an otherwise valid workspace isolates the check on
        // that attribute alone.
        IXmlReader reader = XmlReaderUtilities.getReader(workspace().replace("version=\"1.0\"", ""));
        PersistenceException e = assertThrows(PersistenceException.class, () -> new MWSReader(null).parse(reader));
        // The message must name the missing attribute; it is also passed as the failure text.
        assertTrue(e.getMessage().contains("version"), e.getMessage());
    }

    @Test
    void namedResourceIsResolvedFromTheRepository() throws Exception
    {
        // Stores a resource as admin; the session closes at the end of the block, once the save is
        // done.
        try (Session s = RepositoryTestSupport.loginAdmin())
        {
            s.addResource("/named", XMLResourceFactory.newResource("<style/>", "red.xml"));
            s.save();
        }

        // The resolver returns a general object that is cast to Resource. Its path is the folder
        // "/named", not the full name that was looked up.
        Resource resolved = (Resource) RepositoryResourceResolver.INSTANCE.resolve("/named/red.xml");

        assertEquals("/named", resolved.getPath());
    }
}
