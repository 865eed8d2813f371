/*
 * Resolves prefixes and namespace URIs for one configured binding plus the two bindings fixed by
 * the XML namespaces standard, xml and xmlns. An unknown prefix maps to the empty namespace URI
 * and an unknown URI to no prefix. getPrefixes is built on getPrefix, so it yields at most one
 * prefix.
 */
package com.zalberio.midev.xml;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A {@link NamespaceContext} binding one prefix to one namespace, e.g. for XPath expressions.
 */
public class MapInfoNamespaceContext implements NamespaceContext
{
    private final String m_prefix;

    private final String m_namespaceURI;

    public MapInfoNamespaceContext(String prefix, String namespaceURI)
    {
        m_prefix = prefix;
        m_namespaceURI = namespaceURI;
    }

    @Override
    public String getNamespaceURI(String prefix)
    {
        if (prefix == null)
        {
            // A null argument is rejected with IllegalArgumentException, as NamespaceContext
            // requires.
            throw new IllegalArgumentException("prefix");
        }
        // The configured binding is checked before the fixed xml and xmlns bindings.
        if (prefix.equals(m_prefix))
        {
            return m_namespaceURI;
        }
        if (XMLConstants.XML_NS_PREFIX.equals(prefix))
        {
            return XMLConstants.XML_NS_URI;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
        {
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        }
        // NULL_NS_URI is the empty string, meaning the prefix is bound to no namespace.
        return XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI)
    {
        if (namespaceURI == null)
        {
            throw new IllegalArgumentException("namespaceURI");
        }
        if (namespaceURI.equals(m_namespaceURI))
        {
            return m_prefix;
        }
        if (XMLConstants.XML_NS_URI.equals(namespaceURI))
        {
            return XMLConstants.XML_NS_PREFIX;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI))
        {
            return XMLConstants.XMLNS_ATTRIBUTE;
        }
        // Null tells the caller that no prefix is bound to this URI.
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI)
    {
        String prefix = getPrefix(namespaceURI);
        // Follows getPrefix, so this yields either nothing or exactly one prefix.
        return prefix == null ? Collections.emptyIterator() : Collections.singletonList(prefix).iterator();
    }
}
