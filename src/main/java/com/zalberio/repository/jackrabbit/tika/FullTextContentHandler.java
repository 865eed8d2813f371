package com.zalberio.repository.jackrabbit.tika;

import org.apache.tika.sax.TextContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Passes on the text of an XML document like Tika's TextContentHandler, with a space between
 * elements, and also the values of every attribute, so that the full text index finds words that
 * stand only in attributes.
 */
public class FullTextContentHandler extends TextContentHandler {

    public FullTextContentHandler(ContentHandler delegate) {
        // true makes Tika add a space between elements, so text from neighbouring elements does
        // not run together.
        super(delegate, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Calling super first puts the element's separating space ahead of its attribute text.
        super.startElement(uri, localName, qName, attributes);
        for (int i = 0; i < attributes.getLength(); i++) {
            // The trailing space keeps each value a separate word from the next value or text.
            char[] value = (attributes.getValue(i) + ' ').toCharArray();
            characters(value, 0, value.length);
        }
    }
}
