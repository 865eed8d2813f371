package com.zalberio.midev.xml.write;

/**
 * A forward-only XML writer. An element written without a prefix uses a prefix already bound to its
 * namespace, or else declares the namespace as the default one. Failures throw the unchecked
 * {@link XmlWriterException}.
 */
public interface IXmlWriter
{
    /**
     * Writes the XML declaration.
     */
    void writeStartDocument();

    /**
     * Closes every open element and ends the document.
     */
    void writeEndDocument();

    /**
     * Opens an element in a namespace.
     */
    void writeStartElement(String localName, String namespaceURI);

    /**
     * Opens an element with the given prefix, declaring the prefix if it is not bound to the namespace.
     */
    void writeStartElement(String prefix, String localName, String namespaceURI);

    /**
     * Writes an attribute without a namespace on the open start tag; a null value is written empty.
     */
    void writeAttributeString(String localName, String value);

    /**
     * Writes a namespaced attribute on the open start tag, declaring the prefix if needed.
     */
    void writeAttributeString(String prefix, String localName, String namespaceURI, String value);

    /**
     * Writes an element holding only the given text (none if null).
     */
    void writeElementString(String localName, String namespaceURI, String value);

    /**
     * Writes an element with the given prefix holding only the given text (none if null).
     */
    void writeElementString(String prefix, String localName, String namespaceURI, String value);

    /**
     * Writes text, escaped as needed.
     */
    void writeString(String text);

    /**
     * Closes the innermost open element.
     */
    void writeEndElement();

    /**
     * Declares a namespace prefix on the open start tag; it may follow the attributes.
     */
    void writeNamespacePrefixDefinition(String prefix, String namespaceURI);

    /**
     * Flushes what was written; the underlying stream stays open.
     */
    void close();
}
