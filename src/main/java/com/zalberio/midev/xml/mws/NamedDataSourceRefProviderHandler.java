/*
 * Reads a NamedDataSourceDefinitionRef element, which MWSWriter.writeDataSourceDefinitionList
 * writes in REFERENCE mode, into an MWSDataSourceDefinition carrying only its id and resource id.
 * Loading, connection reading and both write methods return null or false.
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

import org.apache.commons.lang3.StringUtils;

public class NamedDataSourceRefProviderHandler implements IMWSDataProviderDefinitionHandler {

	@Override
	public MWSDataSourceDefinition readDataSourceDefinition(IXmlReader xmlReader,List<MWSConnectionDefinition> connectionSet) {
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		// connectionSet must be non-null even though this method does not use it otherwise.
		ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);
		// Returns null without consuming input when the current element is a different one.
		if( !xmlReader.isStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp" ))
			return null;
		MWSDataSourceDefinition mwsDataSourceDefinition = new MWSDataSourceDefinition();
		String resource= xmlReader.getAttribute("resourceID");
		// isEmpty treats null and "" alike, so a missing or empty resourceID throws before the
		// element is consumed.
		if(StringUtils.isEmpty(resource))
			throw new PersistenceException("MissingResourceID");
		// The id attribute is not checked and may be null.
		String id= xmlReader.getAttribute("id");
		xmlReader.readStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp");
		// The end tag is read straight after the start tag, since only the two attributes are used
		// here.
		xmlReader.readEndElement();
		mwsDataSourceDefinition.setId(id);
		mwsDataSourceDefinition.setResourceId(resource);
		return mwsDataSourceDefinition;
	}

	@Override
	public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition mwsDataSourceDefinition, Map<String, IConnection> connectionSet, TableDepot tableDepot, String workingDir) {
		return null;
	}

	@Override
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
		return null;
	}

	@Override
	public boolean writeDataSourceDefinition(IXmlWriter xmlWriter, DataSourceDefinition mwsDataSourceDefinition, File workingDir) {
		return false;
	}

	@Override
	public boolean writeConnection(IXmlWriter xmlWriter, Connection connection) {
		return false;
	}

}
