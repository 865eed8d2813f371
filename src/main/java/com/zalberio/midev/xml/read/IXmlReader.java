package com.zalberio.midev.xml.read;

/**
 * A forward-only pull reader over an XML document. Every method first skips whitespace, comments
 * and processing instructions, so the reader always stands on a start tag, an end tag, text or the
 * end of the document. Names without a namespace argument are compared by local name only.
 * Failures throw the unchecked {@link XmlReaderException}.
 */
public interface IXmlReader extends AutoCloseable
{
    /**
     * @return true if the reader stands on a start tag.
     */
    boolean isStartElement();

    /**
     * @param localName the local name to test for
     * @return true if the reader stands on a start tag of that local name.
     */
    boolean isStartElement(String localName);

    /**
     * @param localName the local name to test for
     * @param namespaceURI the namespace to test for
     * @return true if the reader stands on a start tag of that name and namespace.
     */
    boolean isStartElement(String localName, String namespaceURI);

    /**
     * Moves past the start tag the reader stands on.
     * @throws XmlReaderException if the reader is not on a start tag
     */
    void readStartElement();

    /**
     * Moves past the start tag the reader stands on, which must have the given local name.
     */
    void readStartElement(String localName);

    /**
     * Moves past the start tag the reader stands on, which must have the given name and namespace.
     */
    void readStartElement(String localName, String namespaceURI);

    /**
     * Moves past the end tag the reader stands on.
     * @throws XmlReaderException if the reader is not on an end tag
     */
    void readEndElement();

    /**
     * Reads a text-only element: returns its text and moves past its end tag.
     * @throws XmlReaderException if the reader is not on a start tag or the element has child elements
     */
    String readElementString();

    /**
     * As {@link #readElementString()}, for an element of the given local name.
     */
    String readElementString(String localName);

    /**
     * As {@link #readElementString()}, for an element of the given name and namespace.
     */
    String readElementString(String localName, String namespaceURI);

    /**
     * Returns the value of an attribute of the start tag the reader stands on, found by local name
     * (an attribute without a namespace first).
     * @param name the local name of the attribute
     * @return the value, or null if there is no such attribute or the reader is not on a start tag
     */
    String getAttribute(String name);

    /**
     * @return the local name of the start or end tag the reader stands on, or an empty string on other nodes.
     */
    String getLocalName();

    /**
     * @return the depth of the current node: 0 for the root element; an end tag has the depth of the element's content
     *         (one more than its start tag), so a loop over the children at one depth that skips
     *         whatever is no start tag steps over the end tag and leaves the element.
     */
    int getDepth();

    /**
     * Moves past the current node; on a start tag, past the whole element.
     */
    void skip();

    /**
     * Returns the markup of the element the reader stands on, with the namespaces in scope declared on
     * its root, and moves past it.
     * @return the element as XML text, or an empty string if the reader is not on a start tag
     */
    String readOuterXml();

    /**
     * Releases the reader and closes its input; calling it again has no effect.
     */
    @Override
    void close();
}
