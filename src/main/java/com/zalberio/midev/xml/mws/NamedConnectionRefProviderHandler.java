/*
 * Reads a NamedConnectionRef element, which MWSWriter.writeConnectionSet writes for resource
 * connections in REFERENCE mode, into an MWSConnectionDefinition that holds the connection name
 * and resource id. Every other handler method returns null or false.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.mapping.mws.PersistenceException;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NamedConnectionRefProviderHandler implements IMWSDataProviderDefinitionHandler {

	/**
	 * Always returns null, since this handler reads only connection references.
	 */
	@Override
	public MWSDataSourceDefinition readDataSourceDefinition(IXmlReader xmlReader,List<MWSConnectionDefinition> connectionSet) {
		return null;
	}

	@Override
	public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition mwsDataSourceDefinition, Map<String, IConnection> connectionSet, TableDepot tableDepot, String workingDir) {
		return null;
	}

	/**
	 * Returns null without reading anything when the current element is not a NamedConnectionRef.
	 */
	@Override
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		if( xmlReader.isStartElement("NamedConnectionRef", "http://www.zalberio.com/mxp" )){
			// The resourceID attribute is taken here, while the reader is still on the start tag.
			String resource= xmlReader.getAttribute("resourceID");
			xmlReader.readStartElement("NamedConnectionRef", "http://www.zalberio.com/mxp");
			String connectionName = xmlReader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
			// When the attribute is absent or empty, an optional Resource child after
			// ConnectionName supplies the id. If that is also absent or empty,
			// PersistenceException is thrown.
			if (resource == null || resource.isEmpty()) {
				if (xmlReader.isStartElement("Resource", "http://www.zalberio.com/mxp")) {
					resource = xmlReader.readElementString("Resource", "http://www.zalberio.com/mxp");
				}
				if (resource == null || resource.isEmpty()) {
					throw new PersistenceException("MissingResourceID");
				}
			}
			xmlReader.readEndElement();
			return new MWSConnectionDefinition(connectionName, resource);
		}
		return null; 
	}

	/**
	 * Returns false and writes nothing; the same holds for writeConnection below.
	 */
	@Override
	public boolean writeDataSourceDefinition(IXmlWriter xmlWriter, DataSourceDefinition mwsDataSourceDefinition, File workingDir) {
		return false;
	}

	@Override
	public boolean writeConnection(IXmlWriter xmlWriter, Connection connection) {
		return false;
	}

}
