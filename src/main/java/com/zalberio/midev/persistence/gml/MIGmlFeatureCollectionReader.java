/*
 * Supplies feature collection readers that hand their work straight to MIGmlFeatureIterator, which
 * reads features lazily from the XML reader.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.xml.mws.IResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;

public class MIGmlFeatureCollectionReader implements IGmlFeatureCollectionReader
{

    protected MIGmlFeatureCollectionReader()
    {
        super();
    }
    
    /**
     * A new iterator is built for every call, sharing the caller's reader and resolver.
     */
    public IGmlFeatureIterator readFeatureCollection(IXmlReader reader, IResourceResolver resolver)
    {        
        return new MIGmlFeatureIterator(reader, resolver);
    }

}
