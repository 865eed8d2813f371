/*
 * Parses XML through the stock XML parser, but uses a FullTextContentHandler wrapped around the
 * caller's handler for the content.
 */
package com.zalberio.repository.jackrabbit.tika;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.xml.XMLParser;
import org.xml.sax.ContentHandler;

public class FullXMLParser extends XMLParser {
    @Override
    protected ContentHandler getContentHandler(ContentHandler handler, Metadata metadata, ParseContext context) {
        return new FullTextContentHandler(handler);
    }
}
