/*
 * Implements IXmlWriter on a StAX XMLStreamWriter writing UTF-8, and keeps its own stack of
 * namespace scopes alongside it. Each start element pushes an empty scope and each end element
 * pops it. declare records bindings in the top scope, so it can only run while an element is open.
 * Prefixes for elements and attributes are chosen by walking that stack innermost first. A
 * namespace is written out only when its prefix is not already bound to the wanted URI. Every
 * XMLStreamException is rethrown as XmlWriterException.
 */
package com.zalberio.midev.xml.write;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * {@link IXmlWriter} writing UTF-8 through a StAX stream writer.
 */
public class XmlWriterImpl implements IXmlWriter
{
    private final XMLStreamWriter m_writer;

    /** Prefix bindings declared on each open element, innermost first; "" is the default namespace. */
    private final Deque<Map<String, String>> m_scopes = new ArrayDeque<>();

    /**
     * The stream encoding and the encoding named in writeStartDocument are both UTF-8, so the
     * bytes agree with the declaration.
     */
    public XmlWriterImpl(OutputStream out)
    {
        try
        {
            m_writer = XMLOutputFactory.newFactory().createXMLStreamWriter(out, StandardCharsets.UTF_8.name());
        }
        catch (XMLStreamException e)
        {
            throw new XmlWriterException(e.getMessage(), e);
        }
    }

    private static XmlWriterException wrap(XMLStreamException e)
    {
        return new XmlWriterException(e.getMessage(), e);
    }

    // The namespace bound to the prefix where the writer stands, or null.
    private String lookupNamespace(String prefix)
    {
        // Iterating a deque filled with push starts at the scope pushed last, so an inner binding
        // shadows an outer one: with p bound to A outside and B inside, p resolves to B.
        for (Map<String, String> scope : m_scopes)
        {
            String uri = scope.get(prefix);
            if (uri != null)
            {
                return uri;
            }
        }
        // An unbound empty prefix means no namespace, so at the root the default resolves to "";
        // any other unbound prefix gives null.
        return prefix.isEmpty() ? "" : null;
    }

    // A prefix bound to the namespace where the writer stands, the default one first, or null.
    private String lookupPrefix(String namespaceURI)
    {
        // The default namespace is tried first so that element names stay unprefixed where
        // possible.
        if (namespaceURI.equals(lookupNamespace("")))
        {
            return "";
        }
        for (Map<String, String> scope : m_scopes)
        {
            for (Map.Entry<String, String> binding : scope.entrySet())
            {
                // The second test skips shadowed bindings: with p=A outside and p=B inside, A has
                // no usable prefix here, so null is returned and the caller declares one.
                if (binding.getValue().equals(namespaceURI) && namespaceURI.equals(lookupNamespace(binding.getKey())))
                {
                    return binding.getKey();
                }
            }
        }
        return null;
    }

    // A non-empty prefix bound to the namespace where the writer stands, or a free one.
    private String attributePrefix(String namespaceURI)
    {
        for (Map<String, String> scope : m_scopes)
        {
            for (Map.Entry<String, String> binding : scope.entrySet())
            {
                // Only non-empty prefixes qualify, because in XML an unprefixed attribute is in no
                // namespace whatever the default is.
                if (!binding.getKey().isEmpty() && binding.getValue().equals(namespaceURI)
                        && namespaceURI.equals(lookupNamespace(binding.getKey())))
                {
                    return binding.getKey();
                }
            }
        }
        // Tries ns0, ns1 and so on, taking the first one unbound in every open scope; with ns0
        // bound to any URI, ns1 is chosen.
        int i = 0;
        while (lookupNamespace("ns" + i) != null)
        {
            i++;
        }
        return "ns" + i;
    }

    // Declares prefix = namespaceURI on the open start tag unless it is bound so already.
    private void declare(String prefix, String namespaceURI) throws XMLStreamException
    {
        // Skipping a binding that is already in effect avoids repeated xmlns attributes on this
        // tag or on nested tags.
        if (namespaceURI.equals(lookupNamespace(prefix)))
        {
            return;
        }
        if (prefix.isEmpty())
        {
            m_writer.writeDefaultNamespace(namespaceURI);
        }
        else
        {
            m_writer.writeNamespace(prefix, namespaceURI);
        }
        // The binding goes into the scope of the start tag just written, so it ends when that
        // element closes.
        m_scopes.peek().put(prefix, namespaceURI);
    }

    @Override
    public void writeStartDocument()
    {
        try
        {
            m_writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeEndDocument()
    {
        try
        {
            m_writer.writeEndDocument();
            // The StAX writer closes all open elements here, so every scope is dropped to match.
            m_scopes.clear();
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeStartElement(String localName, String namespaceURI)
    {
        String uri = namespaceURI == null ? "" : namespaceURI;
        // When no prefix is bound, the empty prefix is used and the three-argument overload
        // declares the URI as the default, writing xmlns="" when leaving a non-empty default.
        String prefix = lookupPrefix(uri);
        writeStartElement(prefix == null ? "" : prefix, localName, uri);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI)
    {
        String uri = namespaceURI == null ? "" : namespaceURI;
        String p = prefix == null ? "" : prefix;
        try
        {
            m_writer.writeStartElement(p, localName, uri);
            // Pushed after the tag and before declare, because declare stores the binding in the
            // top scope, which must belong to this element.
            m_scopes.push(new HashMap<>());
            declare(p, uri);
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeAttributeString(String localName, String value)
    {
        try
        {
            m_writer.writeAttribute(localName, value == null ? "" : value);
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeAttributeString(String prefix, String localName, String namespaceURI, String value)
    {
        String uri = namespaceURI == null ? "" : namespaceURI;
        // Attributes in no namespace take the plain overload, so no prefix is invented for them.
        if (uri.isEmpty())
        {
            writeAttributeString(localName, value);
            return;
        }
        try
        {
            // An empty prefix cannot put an attribute in a namespace, so a bound or newly
            // generated prefix replaces it and is declared before the attribute is written.
            String p = prefix == null || prefix.isEmpty() ? attributePrefix(uri) : prefix;
            declare(p, uri);
            m_writer.writeAttribute(p, uri, localName, value == null ? "" : value);
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeElementString(String localName, String namespaceURI, String value)
    {
        writeStartElement(localName, namespaceURI);
        if (value != null)
        {
            writeString(value);
        }
        writeEndElement();
    }

    @Override
    public void writeElementString(String prefix, String localName, String namespaceURI, String value)
    {
        writeStartElement(prefix, localName, namespaceURI);
        if (value != null)
        {
            writeString(value);
        }
        writeEndElement();
    }

    @Override
    public void writeString(String text)
    {
        try
        {
            m_writer.writeCharacters(text);
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeEndElement()
    {
        try
        {
            m_writer.writeEndElement();
            // Popped only after StAX accepted the end tag; if it throws, the scope stack is
            // unchanged.
            m_scopes.pop();
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void writeNamespacePrefixDefinition(String prefix, String namespaceURI)
    {
        // declare needs an open element's scope to record the binding in.
        if (m_scopes.isEmpty())
        {
            throw new XmlWriterException("A namespace prefix can only be defined on an open element");
        }
        try
        {
            declare(prefix == null ? "" : prefix, namespaceURI);
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }

    @Override
    public void close()
    {
        try
        {
            // Flushed first so that buffered output reaches the stream; under the XMLStreamWriter
            // contract, close leaves the underlying stream open.
            m_writer.flush();
            m_writer.close();
        }
        catch (XMLStreamException e)
        {
            throw wrap(e);
        }
    }
}
