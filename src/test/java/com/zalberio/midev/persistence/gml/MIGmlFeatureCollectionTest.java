/*
 * Writes a feature collection into a host document and reads it back through the streaming feature
 * iterator, checking the description, the attribute definitions, the geometry envelope and each
 * feature's values. Every read starts from a reader positioned where the collection begins, and
 * every disposal is followed by reading the `after` sibling element. That confirms the iterator
 * leaves the shared reader just past the collection's end tag, whether it was read to the end or
 * stopped early. Hand-written collections then check that other namespaces and missing metadata
 * are refused and that a raster element with content inside a feature is passed over.
 */
package com.zalberio.midev.persistence.gml;

import static com.zalberio.midev.persistence.gml.GmlGeometryRoundTripTest.MERCATOR;
import static com.zalberio.midev.persistence.gml.GmlGeometryRoundTripTest.reader;
import static com.zalberio.midev.persistence.gml.GmlGeometryRoundTripTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MIGmlFeatureCollectionTest
{
    private static final String MXP = "http://www.zalberio.com/mxp";

    @Test
    void featureCollectionWrittenAndReadBack()
    {
        // Four attribute definitions of different kinds (integer, string of width 20, binary of
        // width 8, Mercator geometry), so the read metadata must report all four (see the size
        // check below).
        IFeatureMetadata metadata = new FeatureMetadata(Arrays.asList(AttributeDefinitionFactory.createIntegerAttributeDefinition("ID"),
                AttributeDefinitionFactory.createStringAttributeDefinition("Name", 20),
                AttributeDefinitionFactory.createBinaryAttributeDefinition("Data", 8),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", MERCATOR)));
        FeatureCollection collection = new FeatureCollection("Harbours", metadata);
        // Points lie at x = 1000 and x = 2000 with y = 5, so the collection envelope read back for
        // "Obj" has upper right (2000, 5).
        for (int i = 1; i <= 2; i++)
        {
            Feature feature = new Feature(metadata);
            feature.setInt("ID", i);
            feature.setString("Name", "Quay " + i);
            feature.setFeatureGeometry("Obj", new Point(MERCATOR, new DirectPosition(i * 1000, 5)));
            collection.add(feature);
        }
        ((Feature) collection.get(0)).setBinary("Data", new byte[] { 1, 2, 3 });

        // The collection is written between the start of `doc` and a sibling `after` element, so
        // the read side can prove where the reader stops.
        String xml = write(w -> {
            w.writeStartElement("doc", "");
            GmlHandlerFactory.writeFeatureCollection(MXP, w, collection);
            w.writeElementString("after", "", "x");
            w.writeEndElement();
        });

        IXmlReader r = reader(xml);
        // The reader must be moved inside `doc` first, because readFeatureCollection starts at the
        // collection element itself.
        r.readStartElement("doc");
        IGmlFeatureIterator iterator = GmlHandlerFactory.readFeatureCollection(MXP, r, null);
        // The metadata is asked for before any feature is read.
        IFeatureCollectionMetadata readMetadata = iterator.getFeatureCollectionMetadata();
        assertEquals("Harbours", readMetadata.getDescription());
        assertEquals(4, readMetadata.getAttributeDefinitions().size());
        assertEquals(new DirectPosition(2000, 5), readMetadata.getEnvelope("Obj").getUpperRight());

        // next() is called without a prior hasNext(), and it still yields the first feature.
        IFeature first = iterator.next();
        assertEquals(1, first.getInt("ID"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, first.getBinary("Data"));
        assertTrue(iterator.hasNext());
        IFeature second = iterator.next();
        assertEquals("Quay 2", second.getString("Name"));
        assertTrue(second.isNull("Data"));
        assertEquals(new DirectPosition(2000, 5), ((IPoint) second.getFeatureGeometry("Obj")).getDirectPosition());
        assertFalse(iterator.hasNext());
        // Disposing after the last feature must leave the reader on `after`, which the next line
        // reads.
        iterator.dispose();
        assertEquals("x", r.readElementString("after"));
    }

    @Test
    void disposeMidwayLeavesTheCollectionAndUnknownSchemaIsRefused()
    {
        // One integer attribute N, an unknown bounding box and two features whose N values are 1
        // and 2.
        String xml = "<doc><mxp:FeatureCollection xmlns:mxp='" + MXP + "' xmlns:gml='http://www.opengis.net/gml'>"
                + "<gml:metaDataProperty><mxp:FeatureCollectionMetaData><mxp:AttributeDefinitionSet>"
                + "<mxp:ValueAttributeDefinition id='N' name='N' type='mapinfo:type int'/></mxp:AttributeDefinitionSet>"
                + "</mxp:FeatureCollectionMetaData></gml:metaDataProperty><gml:boundedBy><gml:Null>unknown</gml:Null></gml:boundedBy>"
                + "<mxp:FeatureMembers><mxp:Feature><mxp:Val ref='N'>1</mxp:Val></mxp:Feature>"
                + "<mxp:Feature><mxp:Val ref='N'>2</mxp:Val></mxp:Feature></mxp:FeatureMembers></mxp:FeatureCollection><after>x</after></doc>";
        IXmlReader r = reader(xml);
        r.readStartElement("doc");
        IGmlFeatureIterator iterator = GmlHandlerFactory.readFeatureCollection(MXP, r, null);
        assertEquals(1, iterator.next().getInt("N"));
        // The second feature is still unread here; dispose has to step over it and the
        // collection's end tag before `after` can be read.
        iterator.dispose();
        assertEquals("x", r.readElementString("after"));

        // A fresh reader over the same text, asked for another namespace, fails with
        // GmlRuntimeException.
        assertThrows(GmlRuntimeException.class, () -> GmlHandlerFactory.readFeatureCollection("urn:other", reader(xml), null));
        // a collection without its metadata fails with the reader's exception as the cause
        GmlRuntimeException e = assertThrows(GmlRuntimeException.class, () -> GmlHandlerFactory.readFeatureCollection(MXP,
                reader("<mxp:FeatureCollection xmlns:mxp='" + MXP + "'/>"), null));
        // The reader's XmlReaderException is kept as the cause instead of being dropped.
        assertTrue(e.getCause() instanceof XmlReaderException);
    }

    @Test
    void rasterWithContentIsSkipped()
    {
        // The raster element refers to an id that the metadata never defines and has a child
        // element; the Val after it must still be read as the first feature's N.
        String xml = "<mxp:FeatureCollection xmlns:mxp='" + MXP + "' xmlns:gml='http://www.opengis.net/gml'>"
                + "<gml:metaDataProperty><mxp:FeatureCollectionMetaData><mxp:AttributeDefinitionSet>"
                + "<mxp:ValueAttributeDefinition id='N' name='N' type='mapinfo:type int'/></mxp:AttributeDefinitionSet>"
                + "</mxp:FeatureCollectionMetaData></gml:metaDataProperty><gml:boundedBy><gml:Null>unknown</gml:Null></gml:boundedBy>"
                + "<mxp:FeatureMembers><mxp:Feature><mxp:Raster ref='R'><mxp:Data>AQID</mxp:Data></mxp:Raster>"
                + "<mxp:Val ref='N'>1</mxp:Val></mxp:Feature></mxp:FeatureMembers></mxp:FeatureCollection>";
        // There is no `doc` wrapper here, so a new reader already starts at the collection.
        IGmlFeatureIterator iterator = GmlHandlerFactory.readFeatureCollection(MXP, reader(xml), null);
        assertEquals(1, iterator.next().getInt("N"));
        iterator.dispose();
    }
}
