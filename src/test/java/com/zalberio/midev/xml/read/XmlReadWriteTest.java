/*
 * Checks that XmlWriterImpl output reads back through XmlReaderImpl, and that the pull reader
 * keeps its rules on a hand-written fragment. The writer tests cover escaping, prefix declarations
 * and a namespaced attribute without a prefix. The reader test covers depth, reading a subtree on
 * its own, skipping, namespace matching on start tags, and errors on a wrong namespace or at an
 * end tag.
 */
package com.zalberio.midev.xml.read;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XmlReadWriteTest
{
    private static final String MXP = "http://www.zalberio.com/mxp";
    private static final String GML = "http://www.opengis.net/gml";

    @Test
    void writtenFragmentReadsBack()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        w.writeStartDocument();
        w.writeStartElement("WorkSpace", MXP);
        w.writeAttributeString("version", "1.5");
        // Declares the gml prefix on the root, so the later element in that namespace can use it.
        w.writeNamespacePrefixDefinition("gml", GML);
        // The text holds < and &, which have to be escaped when written and restored when read.
        w.writeElementString("Name", MXP, "a < b & c");
        w.writeStartElement("NamedStyleRef", MXP);
        w.writeAttributeString("resourceID", "/styles/red");
        w.writeEndElement();
        w.writeElementString("gml", "description", GML, "text");
        w.writeEndDocument();
        w.close();

        IXmlReader r = new XmlReaderImpl(new ByteArrayInputStream(out.toByteArray()), false);
        // The new reader already stands on the root, so its attributes can be read before
        // readStartElement; a missing one gives null.
        assertEquals("1.5", r.getAttribute("version"));
        assertNull(r.getAttribute("name"));
        r.readStartElement("WorkSpace", MXP);
        assertEquals("a < b & c", r.readElementString("Name", MXP));
        assertTrue(r.isStartElement("NamedStyleRef", MXP));
        assertEquals("/styles/red", r.getAttribute("resourceID"));
        r.readStartElement("NamedStyleRef", MXP);
        r.readEndElement();
        // The local name matches but the namespace does not, so isStartElement is false without
        // consuming the element.
        assertFalse(r.isStartElement("description", MXP));
        assertEquals("text", r.readElementString("description", GML));
        r.readEndElement();
        r.close();
    }

    @Test
    void namespacedAttributeWithoutPrefixLeavesTheElementNamespace()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        w.writeStartElement("Feature", MXP);
        // An empty prefix for an attribute in another namespace must not move the element out of
        // MXP; the child element below must still read in MXP.
        w.writeAttributeString("", "id", GML, "f1");
        w.writeElementString("Name", MXP, "x");
        w.writeEndElement();
        w.close();

        IXmlReader r = new XmlReaderImpl(new ByteArrayInputStream(out.toByteArray()), false);
        assertEquals("f1", r.getAttribute("id"));
        r.readStartElement("Feature", MXP);
        assertEquals("x", r.readElementString("Name", MXP));
    }

    @Test
    void readerFollowsPullRules()
    {
        // The comment and the whitespace between elements have to be passed over by the reader.
        String xml = "<m:Set xmlns:m='" + MXP + "' xmlns:g='" + GML + "'><!-- c -->\n"
                + "  <m:Conn id='1'><g:name>x</g:name></m:Conn>\n"
                + "  <m:Skipped><m:Deep/></m:Skipped>\n"
                + "  <m:Last/>\n</m:Set>";
        IXmlReader r = XmlReaderUtilities.getReader(xml);
        // Depth is 0 before the root is entered and 1 inside it.
        assertEquals(0, r.getDepth());
        r.readStartElement("Set");
        assertEquals(1, r.getDepth());

        // the fragment keeps the namespaces declared above it, so it can be read on its own
        IXmlReader fragment = XmlReaderUtilities.getReader(r.readOuterXml());
        assertEquals("1", fragment.getAttribute("id"));
        fragment.readStartElement("Conn", MXP);
        assertEquals("x", fragment.readElementString("name", GML));
        fragment.readEndElement();

        // readOuterXml has already consumed Conn, so skip steps over Skipped together with its
        // nested Deep element.
        r.skip();
        assertTrue(r.isStartElement("Last", MXP));
        // A wrong namespace throws without moving on, which is why reading Last again by local
        // name alone then succeeds.
        assertThrows(XmlReaderException.class, () -> r.readStartElement("Last", GML));
        r.readStartElement("Last");
        // Last is empty, yet it still takes a readEndElement after its start.
        r.readEndElement();
        // an end tag has the depth of the element's content
        assertEquals(1, r.getDepth());
        // The reader now stands on the end tag of Set, where asking for another start element
        // throws.
        assertEquals("Set", r.getLocalName());
        assertThrows(XmlReaderException.class, r::readStartElement);
    }
}
