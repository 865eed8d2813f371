package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.xml.mws.IResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;

/**
 * This class implements a reader for reading a feature collection 
 * from a xml tree and constructing a feature iterator.
 */
public interface IGmlFeatureCollectionReader
{

    /**
     * Returns an iterator over the features read from the reader; the resolver is handed on to the
     * iterator.
     */
    public IGmlFeatureIterator readFeatureCollection(IXmlReader reader, IResourceResolver resolver) ;

}
