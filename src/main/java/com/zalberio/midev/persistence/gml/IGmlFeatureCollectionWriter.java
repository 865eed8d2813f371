package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * This class implements a write for writing a feature iterator to 
 * a xml element or a feature collection to a standalone document. 
 */
public interface IGmlFeatureCollectionWriter
{

    /**
     * Writes the iterator's features under the given collection metadata; the caller keeps
     * ownership of the iterator and disposes it.
     */
    public void writeFeatureCollection(IXmlWriter writer, IFeatureIterator iterator, IFeatureCollectionMetadata collectionMetadata) ;

    /**
     * Writes a whole collection, taking both its features and its metadata from it.
     */
    public void writeFeatureCollection(IXmlWriter writer, IFeatureCollection dbSet) ;

}
