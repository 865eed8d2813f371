/*
 * Implements IXmlReader over a namespace-aware, coalescing StAX stream reader, keeping the element
 * depth and the in-scope namespace declarations itself as it moves. Every public method first
 * calls moveToContent to step over prolog events, comments, processing instructions and whitespace
 * text. All movement goes through advance, which drops the namespace frame of an end tag being
 * left and then calls enter to record the new node. readOuterXml and copyStartElement use that
 * namespace stack to write a fragment that can be read on its own, and close releases both the
 * parser and the input it was given.
 */
package com.zalberio.midev.xml.read;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * {@link IXmlReader} over a StAX stream reader.
 */
public class XmlReaderImpl implements IXmlReader
{
    private final XMLStreamReader m_reader;

    /**
     * Kept because closing a StAX reader does not close its input source; close closes both.
     */
    private final Closeable m_input;

    /** Namespace declarations (prefix, uri) of each open element, innermost first. */
    private final Deque<List<String[]>> m_namespaces = new ArrayDeque<>();

    /** Number of elements open after the current node. */
    private int m_level;

    /** Depth of the current node. */
    private int m_depth;

    /**
     * Set before the closing calls, so the body of close runs at most once even if those calls
     * throw.
     */
    private boolean m_closed;

    /**
     * @param in the document; {@link #close()} closes it
     * @param validating whether the parser validates the document against its DTD
     */
    public XmlReaderImpl(InputStream in, boolean validating)
    {
        m_input = in;
        try
        {
            m_reader = createFactory(validating).createXMLStreamReader(in);
        }
        catch (XMLStreamException e)
        {
            // Parser errors are rethrown as the unchecked XmlReaderException, keeping the StAX
            // exception as the cause.
            throw new XmlReaderException(e.getMessage(), e);
        }
        // The parser starts on START_DOCUMENT, so enter sets the depth to 0 and pushes no frame;
        // the first public call steps ahead to the root.
        enter();
    }

    /**
     * Used by XmlReaderUtilities.getReader for XML held in a string; it never validates.
     */
    XmlReaderImpl(Reader in)
    {
        m_input = in;
        try
        {
            m_reader = createFactory(false).createXMLStreamReader(in);
        }
        catch (XMLStreamException e)
        {
            throw new XmlReaderException(e.getMessage(), e);
        }
        enter();
    }

    private static XMLInputFactory createFactory(boolean validating)
    {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        // Coalescing delivers adjacent text as one event, so readString and readOuterXml see whole
        // runs of text.
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        // External entities are not resolved.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try
        {
            // setProperty throws IllegalArgumentException for a property the factory does not
            // support; that is reported as XmlReaderException.
            factory.setProperty(XMLInputFactory.IS_VALIDATING, validating);
        }
        catch (IllegalArgumentException e)
        {
            throw new XmlReaderException("Validation is not supported by the XML parser", e);
        }
        return factory;
    }

    // Book-keeping for the node the reader has just arrived at.
    private void enter()
    {
        switch (m_reader.getEventType())
        {
            case XMLStreamConstants.START_ELEMENT:
                // A start tag's depth is the number of elements open before it, and it then opens
                // one more: for <a><b>, a gets depth 0 and level 1, b gets depth 1 and level 2.
                m_depth = m_level++;
                // Each start tag pushes exactly one frame, even with no declarations, so frames
                // pair up with open elements; a null prefix (the default namespace) or null URI is
                // stored as an empty string.
                List<String[]> declarations = new ArrayList<>();
                for (int i = 0; i < m_reader.getNamespaceCount(); i++)
                {
                    String prefix = m_reader.getNamespacePrefix(i);
                    String uri = m_reader.getNamespaceURI(i);
                    declarations.add(new String[] { prefix == null ? "" : prefix, uri == null ? "" : uri });
                }
                m_namespaces.push(declarations);
                break;
            case XMLStreamConstants.END_ELEMENT:
                // The end tag closes its element first, so it gets the same depth as its start
                // tag; getDepth adds one for it.
                m_depth = --m_level;
                break;
            default:
                // Text and other nodes lie inside the open elements, at the current level.
                m_depth = m_level;
        }
    }

    private void advance()
    {
        try
        {
            if (m_reader.getEventType() == XMLStreamConstants.END_ELEMENT)
            {
                // An element's frame is popped only when the reader leaves its end tag, so while
                // on the end tag the frame is still on the stack.
                m_namespaces.pop();
            }
            // There is no event after END_DOCUMENT, so moving on from it is an error; skip avoids
            // calling advance there.
            if (!m_reader.hasNext())
            {
                throw new XmlReaderException("Unexpected end of the XML document");
            }
            m_reader.next();
        }
        catch (XMLStreamException e)
        {
            throw new XmlReaderException(e.getMessage(), e);
        }
        enter();
    }

    /**
     * Stops on a start or end tag, text that is not all whitespace, CDATA, an entity reference or
     * END_DOCUMENT; every other event is stepped over.
     */
    private void moveToContent()
    {
        while (true)
        {
            switch (m_reader.getEventType())
            {
                case XMLStreamConstants.START_DOCUMENT:
                case XMLStreamConstants.COMMENT:
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                case XMLStreamConstants.SPACE:
                case XMLStreamConstants.DTD:
                    advance();
                    break;
                case XMLStreamConstants.CHARACTERS:
                    // Whitespace-only text is stepped over just like SPACE events.
                    if (!m_reader.isWhiteSpace())
                    {
                        return;
                    }
                    advance();
                    break;
                default:
                    return;
            }
        }
    }

    private String describeNode()
    {
        switch (m_reader.getEventType())
        {
            case XMLStreamConstants.START_ELEMENT:
                return "start tag <" + m_reader.getName() + ">";
            case XMLStreamConstants.END_ELEMENT:
                return "end tag </" + m_reader.getName() + ">";
            case XMLStreamConstants.END_DOCUMENT:
                return "the end of the document";
            default:
                return "text";
        }
    }

    private boolean isNamed(String localName, String namespaceURI)
    {
        // A null namespaceURI means a match by local name only; the public overloads that take a
        // namespace turn null into the empty string, which matches only elements in no namespace.
        if (!m_reader.getLocalName().equals(localName))
        {
            return false;
        }
        if (namespaceURI == null)
        {
            return true;
        }
        String uri = m_reader.getNamespaceURI();
        // An element in no namespace may report a null URI, which is compared as the empty string.
        return namespaceURI.equals(uri == null ? "" : uri);
    }

    private boolean isStart(String localName, String namespaceURI)
    {
        moveToContent();
        // A null localName accepts any start tag.
        return m_reader.getEventType() == XMLStreamConstants.START_ELEMENT
                && (localName == null || isNamed(localName, namespaceURI));
    }

    // Checks that the reader stands on the named start tag.
    private void expectStart(String localName, String namespaceURI)
    {
        if (!isStart(localName, namespaceURI))
        {
            // For localName item and namespace urn:a the message reads "Expected start tag
            // <{urn:a}item> but found ..."; the braces are left out when only the local name is
            // checked.
            String expected = localName == null ? "a start tag"
                    : "start tag <" + (namespaceURI == null ? "" : "{" + namespaceURI + "}") + localName + ">";
            throw new XmlReaderException("Expected " + expected + " but found " + describeNode()
                    + " at " + m_reader.getLocation());
        }
    }

    @Override
    public boolean isStartElement()
    {
        return isStart(null, null);
    }

    @Override
    public boolean isStartElement(String localName)
    {
        return isStart(localName, null);
    }

    @Override
    public boolean isStartElement(String localName, String namespaceURI)
    {
        // Null becomes the empty namespace here, so with a null namespace this overload matches
        // only elements in no namespace, unlike isStartElement(localName).
        return isStart(localName, namespaceURI == null ? "" : namespaceURI);
    }

    private void readStart(String localName, String namespaceURI)
    {
        expectStart(localName, namespaceURI);
        advance();
        // Leaves the reader on the first content node inside the element, or on its end tag if the
        // element is empty.
        moveToContent();
    }

    @Override
    public void readStartElement()
    {
        readStart(null, null);
    }

    @Override
    public void readStartElement(String localName)
    {
        readStart(localName, null);
    }

    @Override
    public void readStartElement(String localName, String namespaceURI)
    {
        readStart(localName, namespaceURI == null ? "" : namespaceURI);
    }

    @Override
    public void readEndElement()
    {
        moveToContent();
        if (m_reader.getEventType() != XMLStreamConstants.END_ELEMENT)
        {
            throw new XmlReaderException("Expected an end tag but found " + describeNode() + " at " + m_reader.getLocation());
        }
        advance();
        // Leaves the reader on the next content node after the end tag, as every read method does.
        moveToContent();
    }

    private String readString(String localName, String namespaceURI)
    {
        expectStart(localName, namespaceURI);
        StringBuilder text = new StringBuilder();
        // The start tag has been checked, so the first END_ELEMENT met is this element's own; any
        // child start tag throws before a nested end tag could be reached.
        advance();
        while (m_reader.getEventType() != XMLStreamConstants.END_ELEMENT)
        {
            switch (m_reader.getEventType())
            {
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.SPACE:
                case XMLStreamConstants.ENTITY_REFERENCE:
                    text.append(m_reader.getText());
                    break;
                case XMLStreamConstants.START_ELEMENT:
                    throw new XmlReaderException("Element <" + localName + "> has child elements; text only was expected at "
                            + m_reader.getLocation());
                // Comments and processing instructions inside the element add nothing to the text.
                default:
                    break;
            }
            advance();
        }
        // Steps past the element's end tag; an empty element such as <a/> yields an empty string.
        advance();
        moveToContent();
        return text.toString();
    }

    @Override
    public String readElementString()
    {
        return readString(null, null);
    }

    @Override
    public String readElementString(String localName)
    {
        return readString(localName, null);
    }

    @Override
    public String readElementString(String localName, String namespaceURI)
    {
        return readString(localName, namespaceURI == null ? "" : namespaceURI);
    }

    @Override
    public String getAttribute(String name)
    {
        moveToContent();
        if (m_reader.getEventType() != XMLStreamConstants.START_ELEMENT)
        {
            return null;
        }
        String found = null;
        for (int i = 0; i < m_reader.getAttributeCount(); i++)
        {
            // An attribute in no namespace is returned at once; otherwise the first namespaced
            // match is kept as a fallback, so for <e p:name="1" name="2"> the result is 2.
            if (m_reader.getAttributeLocalName(i).equals(name))
            {
                String uri = m_reader.getAttributeNamespace(i);
                if (uri == null || uri.isEmpty())
                {
                    return m_reader.getAttributeValue(i);
                }
                if (found == null)
                {
                    found = m_reader.getAttributeValue(i);
                }
            }
        }
        return found;
    }

    @Override
    public String getLocalName()
    {
        moveToContent();
        int event = m_reader.getEventType();
        if (event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT)
        {
            return m_reader.getLocalName();
        }
        return "";
    }

    @Override
    public int getDepth()
    {
        moveToContent();
        // For <r><c/></r>: r's start tag has depth 0, c's start 1, c's end 1 + 1 = 2, and r's end
        // 1, so a loop over r's children at depth 1 steps past c's end tag without a match.
        return m_reader.getEventType() == XMLStreamConstants.END_ELEMENT ? m_depth + 1 : m_depth;
    }

    @Override
    public void skip()
    {
        moveToContent();
        int event = m_reader.getEventType();
        if (event == XMLStreamConstants.START_ELEMENT)
        {
            // A start tag and its matching end tag share the same m_depth, and nested end tags
            // have larger ones, so the loop stops on the matching end.
            int depth = m_depth;
            do
            {
                advance();
            }
            while (m_reader.getEventType() != XMLStreamConstants.END_ELEMENT || m_depth != depth);
        }
        // On END_DOCUMENT there is nothing to move past and advance would throw; on an end tag or
        // text the reader moves on by one node.
        if (event != XMLStreamConstants.END_DOCUMENT)
        {
            advance();
            moveToContent();
        }
    }

    @Override
    public String readOuterXml()
    {
        moveToContent();
        if (m_reader.getEventType() != XMLStreamConstants.START_ELEMENT)
        {
            return "";
        }
        StringWriter out = new StringWriter();
        try
        {
            // No start-document event is written, so the result has no XML declaration.
            XMLStreamWriter w = XMLOutputFactory.newFactory().createXMLStreamWriter(out);
            int depth = m_depth;
            boolean root = true;
            while (true)
            {
                switch (m_reader.getEventType())
                {
                    case XMLStreamConstants.START_ELEMENT:
                        // Only the first start tag is the root of the fragment, and only it gets
                        // every namespace in scope.
                        copyStartElement(w, root);
                        root = false;
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        w.writeEndElement();
                        break;
                    case XMLStreamConstants.CDATA:
                        w.writeCData(m_reader.getText());
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.SPACE:
                        w.writeCharacters(m_reader.getText());
                        break;
                    case XMLStreamConstants.COMMENT:
                        w.writeComment(m_reader.getText());
                        break;
                    case XMLStreamConstants.PROCESSING_INSTRUCTION:
                        w.writeProcessingInstruction(m_reader.getPITarget(), m_reader.getPIData());
                        break;
                    case XMLStreamConstants.ENTITY_REFERENCE:
                        w.writeEntityRef(m_reader.getLocalName());
                        break;
                    default:
                        break;
                }
                // The check comes after the write, so the matching end tag is written before the
                // loop stops.
                if (m_reader.getEventType() == XMLStreamConstants.END_ELEMENT && m_depth == depth)
                {
                    break;
                }
                advance();
            }
            w.flush();
            w.close();
        }
        catch (XMLStreamException e)
        {
            throw new XmlReaderException(e.getMessage(), e);
        }
        // Moves past the copied element's end tag, so the reader ends just after the element, as
        // with skip.
        advance();
        moveToContent();
        return out.toString();
    }

    // Copies the current start tag; the root of a fragment declares every namespace in scope.
    private void copyStartElement(XMLStreamWriter w, boolean root) throws XMLStreamException
    {
        String prefix = m_reader.getPrefix();
        String uri = m_reader.getNamespaceURI();
        // On a writer that does not repair namespaces, writeStartElement with a prefix and URI
        // does not declare them, so the declarations are written explicitly below.
        w.writeStartElement(prefix == null ? "" : prefix, m_reader.getLocalName(), uri == null ? "" : uri);
        // The LinkedHashMap keeps one declaration per prefix in first-seen order; for the root the
        // frames are walked outermost first, so an inner redeclaration of a prefix replaces the
        // outer URI.
        Map<String, String> declarations = new LinkedHashMap<>();
        if (root)
        {
            for (Iterator<List<String[]>> i = m_namespaces.descendingIterator(); i.hasNext();)
            {
                for (String[] declaration : i.next())
                {
                    declarations.put(declaration[0], declaration[1]);
                }
            }
        }
        else
        {
            // peek is this element's own frame, pushed by enter when the reader arrived on this
            // tag; its ancestors' declarations are already in the written output.
            for (String[] declaration : m_namespaces.peek())
            {
                declarations.put(declaration[0], declaration[1]);
            }
        }
        for (Map.Entry<String, String> declaration : declarations.entrySet())
        {
            // The empty key is the default namespace, stored that way by enter.
            if (declaration.getKey().isEmpty())
            {
                w.writeDefaultNamespace(declaration.getValue());
            }
            else
            {
                w.writeNamespace(declaration.getKey(), declaration.getValue());
            }
        }
        for (int i = 0; i < m_reader.getAttributeCount(); i++)
        {
            String attributeUri = m_reader.getAttributeNamespace(i);
            // Attributes in no namespace are written by local name alone; others keep their prefix
            // and URI.
            if (attributeUri == null || attributeUri.isEmpty())
            {
                w.writeAttribute(m_reader.getAttributeLocalName(i), m_reader.getAttributeValue(i));
            }
            else
            {
                String attributePrefix = m_reader.getAttributePrefix(i);
                w.writeAttribute(attributePrefix == null ? "" : attributePrefix, attributeUri,
                        m_reader.getAttributeLocalName(i), m_reader.getAttributeValue(i));
            }
        }
    }

    @Override
    public void close()
    {
        if (m_closed)
        {
            return;
        }
        m_closed = true;
        try
        {
            m_reader.close();
            // The parser is closed first, then the input it was reading.
            m_input.close();
        }
        catch (XMLStreamException | IOException e)
        {
            throw new XmlReaderException(e.getMessage(), e);
        }
    }
}
