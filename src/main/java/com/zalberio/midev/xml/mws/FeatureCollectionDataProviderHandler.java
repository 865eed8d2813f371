package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.persistence.gml.GmlHandlerFactory;
import com.zalberio.midev.persistence.gml.IGmlFeatureIterator;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.Map;

/**
 * Handler that reads FeatureCollection data source definitions into in-memory
 * tables.
 * 
 */
public final class FeatureCollectionDataProviderHandler implements IMWSDataProviderHandler
{
    // mxp:FeatureCollectionDataSourceDefinition
    @Override
    public DataSourceDefinition readDataSourceDefinition(IXmlReader r, File workingDir, Map<String, Connection> connectionSet, TableDepot tableDepot)
    {
        // Returns null for other elements so the caller can try the next handler without the
        // reader having moved.
        if (!r.isStartElement("FeatureCollectionDataSourceDefinition", "http://www.zalberio.com/mxp"))
        {
            return null;
        }

        // The id attribute identifies this data source definition
        String id = r.getAttribute("id");
        
        r.readStartElement("FeatureCollectionDataSourceDefinition", "http://www.zalberio.com/mxp");

        String dataSourceName = r.readElementString("DataSourceName", "http://www.zalberio.com/mxp");
        // We don't care about DataSourceCache element, so just skip it
        if (r.isStartElement("FeatureCollectionDataSourceCache", "http://www.zalberio.com/mxp"))
        {
            r.skip();
        }

        // FeatureCollection element is a GML FeatureCollection
        // We read it into a FeatureCollection
        
        IGmlFeatureIterator i = GmlHandlerFactory.readFeatureCollection("http://www.zalberio.com/mxp", r, RepositoryResourceResolver.INSTANCE);
        // All features are read into memory here before the closing element, so the reader ends
        // after the feature collection.
        FeatureCollection result = new FeatureCollection(i.getFeatureCollectionMetadata());
        
        while (i.hasNext())
        {
            result.add(i.next());
        }

        // Custom attribute definitions are not used, so skip them
        if (r.isStartElement("CustomAttributesDefinitionList", "http://www.zalberio.com/mxp"))
        {
            r.skip();
        }

        // Any child other than the skipped optional ones left before this point makes the end
        // element read fail.
        r.readEndElement();
        
        ITableDefinition tableDefinition = new MemoryTableDefinition(result);
        
        // The table is opened on demand through a connection to an in-memory data source.
        return new DataSourceDefinition(dataSourceName, tableDefinition, new Connection(null, new MemoryDataSourceDefinition()), id);
    }

    @Override
    public Connection readConnection(final IXmlReader r)
    {
        // Feature collections carry their data inline and need no connection, so none is ever
        // read.
        return null;
    }
    
    // unsupported
    @Override
    public boolean writeConnection(final IXmlWriter w, final Connection connection)
    {
        return false;
    }
    
    // unsupported
    @Override
    public boolean writeDataSourceDefinition(final IXmlWriter w, final DataSourceDefinition mwsDataSourceDefinition, final File workingDir)
    {
        return false;
    }
}
