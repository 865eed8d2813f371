package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * This class provides support for reading grid file data source definitions. It reads Xml of the form
 * 
 *    <GridFileDataSourceDefinition xmlns="http://www.zalberio.com/mxp" id="MyGrid#0">
 *        <DataSourceName>MyGrid</DataSourceName>
 *        <NativeFileName>C:/dev/data/image/grid/MyGrid</NativeFileName>
 *    </GridFileDataSourceDefinition>
 */
public final class GridFileDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
	
	
	/**
	 * Writes a MWSDataSourceDefinition.
	 * @param w an IXmlWriter representing the XML document MWSConnectionDefinition is being written to. Cannot be <b>null</b>.
	 * @param mwsDataSourceDefinition the data source definition being written. Cannot be <b>null</b>.
	 * @return a boolean value indicating if the data source definition was written.
	 */
	public boolean writeDataSourceDefinition(IXmlWriter w, DataSourceDefinition mwsDataSourceDefinition, File workingDir) 
	{
		return false;
	}


	public boolean writeConnection(IXmlWriter w, Connection connection) {
		//FileConnections are written by the file data source provider
		return false;
	}

	public MWSDataSourceDefinition readDataSourceDefinition(
			IXmlReader xmlReader, List<MWSConnectionDefinition> connectionSet) {
		
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);
		// Any other element returns null without consuming input, so another handler can try it.
		if( xmlReader.isStartElement("GridFileDataSourceDefinition", "http://www.zalberio.com/mxp") == false )
			return null;

		MWSDataSourceDefinition definition = new MWSDataSourceDefinition();
		// <GridFileDataSourceDefinition id="MyGrid#0">
		String id = xmlReader.getAttribute("id");
		definition.setId(id);

		// The start element is consumed here after the id attribute is read, since attributes are
		// read before moving past the tag.
		xmlReader.readStartElement("GridFileDataSourceDefinition", "http://www.zalberio.com/mxp");
		// the inner elements have the same layout as a native data source definition
		NativeDataProviderHandler parser = new NativeDataProviderHandler();
		// The inner elements follow the native data source definition layout, so their parsing is
		// delegated to the native handler, which fills in the definition.
		parser.getInnerTableDefinition(xmlReader, definition);
		

		return definition;

	}
	
	public DataSourceDefinition loadDataFromDefinitions(
			MWSDataSourceDefinition definition, Map<String, IConnection> connectionSet, 
			TableDepot tableDepot, String parentDir
			)
	{
		// Grid definitions are not loaded here; null tells the caller this handler produced no
		// data source definition.
		return null;
	}


	@Override
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
		return null;
	}

}
