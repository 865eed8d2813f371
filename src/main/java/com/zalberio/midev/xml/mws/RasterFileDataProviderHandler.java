package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class RasterFileDataProviderHandler implements IMWSDataProviderDefinitionHandler
{	
	
	/**
	 * Returning false tells the caller this handler writes nothing, so raster sources are never
	 * saved by it.
	 */
	public boolean writeDataSourceDefinition(final IXmlWriter w, final DataSourceDefinition mwsDataSourceDefinition, final File workingDir)
	{
		//Not Supported
		return false;
	}
	
	public boolean writeConnection(final IXmlWriter w, final Connection connection)
	{
		//not supported
		return false;
	}

	
	public MWSDataSourceDefinition readDataSourceDefinition(
			final IXmlReader xmlReader, final List<MWSConnectionDefinition> connectionSet) {
		ArgumentValidator.assertNotNullReference( "xmlReader",  xmlReader);
		ArgumentValidator.assertNotNullReference( "connectionSet",  connectionSet);
		//check if TableDef type is RasterFile
		if (! xmlReader.isStartElement("RasterFileDataSourceDefinition", "http://www.zalberio.com/mxp" ) )
		{
			return null;
		}
		//define new MWSDataSourceDef
		final MWSDataSourceDefinition definition = new MWSDataSourceDefinition();
		//get id,
		final String id = xmlReader.getAttribute("id");
		//set field in MWSDataSourceDef
		definition.setId(id);
				
		//more inner table def details	
		xmlReader.readStartElement( "RasterFileDataSourceDefinition", "http://www.zalberio.com/mxp");
		// Raster definitions share the native inner layout, so the native reader parses the
		// children and the closing tag.
		new NativeDataProviderHandler( ).getInnerTableDefinition(xmlReader, definition);
		
		return definition;
	}	
	
	/**
	 * Load DataSourceDefinition data from a collection of MWSDataSourceDefinitions based upon the provider specific information.
	 * 
	 * @param definition the MWS Datasource Definition
	 * @param connectionSet a map of connections read from an MWS file
	 * @param tableDepot the table depot to loade.
	 * @return the DataSourceDefinition, or null if it wasn't handled.
	 */	
	public DataSourceDefinition loadDataFromDefinitions(
			final MWSDataSourceDefinition definition,
			final Map<String, IConnection> connectionSet, final TableDepot tableDepot, final String parentDir)
	{// not being loaded now for raster file definitions
		// Raster definitions are read but never loaded; null marks the definition as not handled
		// by this handler.
		return null;
	}	
	
	public MWSConnectionDefinition readConnectionDefinition(
		final IXmlReader xmlReader) {
		// raster file data source does not have any connection members
		return null;
	}
	
}
