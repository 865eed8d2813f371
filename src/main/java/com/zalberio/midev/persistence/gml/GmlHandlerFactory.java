package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.xml.mws.IResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Work as factory. With static methods and data registered in it, will create
 * reader or writer by the namespace.
 * 
 */
public final class GmlHandlerFactory {

    /**
     * Readers and writers are kept in separate maps keyed by namespace URI. ConcurrentHashMap
     * rejects a null URI, on registration as well as on lookup.
     */
    private final static Map<String, IGmlFeatureCollectionReader> m_parserMap;
    private final static Map<String, IGmlFeatureCollectionWriter> m_publisherMap;

    // Statically initiation
    static {
        m_parserMap = new ConcurrentHashMap<String, IGmlFeatureCollectionReader>();
        m_publisherMap = new ConcurrentHashMap<String, IGmlFeatureCollectionWriter>();
        // The built-in mxp reader and writer are registered at class load, so they hold that URI
        // before any caller can register one; later registrations for it are ignored.
        registerGmlSchema("http://www.zalberio.com/mxp", new MIGmlFeatureCollectionReader());
        registerGmlSchema("http://www.zalberio.com/mxp", new MIGmlFeatureCollectionWriter(
                new NoIdWriter()));
    }
    
    /**
     * Register a parser with namespace URI.
     * 
     * @param namespaceUri
     *            Namespace URI
     * @param parser
     *            Feature collection reader
     */
    public static void registerGmlSchema(final String namespaceUri, final IGmlFeatureCollectionReader parser) {
        // The first registration for a URI wins; a later one is ignored without notice, and there
        // is no way to replace or remove an entry.
        if (!m_parserMap.containsKey(namespaceUri)) {
            m_parserMap.put(namespaceUri, parser);
        }
    }

    /**
     * Register a publisher with namespace URI.
     * 
     * @param namespaceUri
     *            Namespace URI
     * @param publisher
     *            Feature collection writer
     */
    public static void registerGmlSchema(final String namespaceUri, final IGmlFeatureCollectionWriter publisher) {
        // As for readers, the first writer registered for a URI is kept.
        if (!m_publisherMap.containsKey(namespaceUri)) {
            m_publisherMap.put(namespaceUri, publisher);
        }
    }

    /**
     * Read the XML and parse into GmlFeatureCollection object with reader that
     * is registered with the namespace uri.
     * 
     * @param namespaceUri
     *            NamespaceURI
     * @param xmlReader
     *            xml reader
     * @param resolver
     *            The resolver that loads referenced elements only once (at the
     *            first time).
     * @return GMLFeatureIterator
     */
    public static IGmlFeatureIterator readFeatureCollection(final String namespaceUri, final IXmlReader xmlReader,
            final IResourceResolver resolver) {
        final IGmlFeatureCollectionReader reader = m_parserMap.get(namespaceUri);
        if (reader != null) {
            return reader.readFeatureCollection(xmlReader, resolver);
        }
        // An unregistered URI raises GmlRuntimeException rather than returning null.
        throw new GmlRuntimeException("Not found the feature collection reader registered by URI %s.", namespaceUri);
    }

    /**
     * Write and publish XML with writer registered by namespace URI.
     * 
     * @param namespaceUri
     *            NamespaceURI
     * @param xmlWriter
     *            xml writer
     * @param fc
     *            feature collection
     */
    public static void writeFeatureCollection(final String namespaceUri, final IXmlWriter xmlWriter,
            final IFeatureCollection fc) {
        final IGmlFeatureCollectionWriter writer = m_publisherMap.get(namespaceUri);
        if (writer != null) {
            writer.writeFeatureCollection(xmlWriter, fc);
            // The early return keeps a successful write from reaching the exception below.
            return;
        }
        throw new GmlRuntimeException("Not found the feature collection writer registered by URI %s.", namespaceUri);
    }

    /**
     * Write and publish XML with writer registered by namespace URI.
     * 
     * @param namespaceUri
     *            NamespaceURI
     * @param xmlWriter
     *            xml writer
     * @param iter
     *            iterator over the features to write
     * @param fcMetadata
     *            the metadata of the features in <code>iter</code>
     */
    public static void writeFeatureCollection(final String namespaceUri, final IXmlWriter xmlWriter,
            final IFeatureIterator iter, final IFeatureCollectionMetadata fcMetadata) {
        // Both writeFeatureCollection overloads look up the same writer map, so one registered
        // writer serves both.
        final IGmlFeatureCollectionWriter writer = m_publisherMap.get(namespaceUri);
        if (writer != null) {
            writer.writeFeatureCollection(xmlWriter, iter, fcMetadata);
            return;
        }
        throw new GmlRuntimeException("Not found the feature collection writer registered by URI %s.", namespaceUri);
    }
}
