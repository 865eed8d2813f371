/*
 * Reads and writes GeoPackageDataSourceDefinition elements and turns the parsed form into a usable
 * data source definition. Writing emits an optional id, readOnly and volatile attributes for JDBC
 * named tables, DataSourceName, an optional ConnectionMember, FileName, DBTable and, when present,
 * column hints as DBDataSourceMetadata. Reading happens in two steps. readDataSourceDefinition
 * parses the XML into an MWSDataSourceDefinition holding a GeoPackageTableDefinition.
 * loadDataFromDefinitions then looks up the named connection, resolves a relative file name
 * against the parent directory, opens the data source and swaps in its named table definition.
 * Connections themselves are not handled here.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.geopackage.GeoPackageDataProvider;
import com.zalberio.midev.dp.geopackage.GeoPackageDataSource;
import com.zalberio.midev.dp.geopackage.GeoPackageDataSourceDefinition;
import com.zalberio.midev.dp.geopackage.GeoPackageNamedTableDefinition;
import com.zalberio.midev.dp.geopackage.GeoPackageTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides support for generating GeoPackage data sources.
 */
public final class GeoPackageDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
	// Parser for the column metadata hints.
	private DBDataSourceMetadataParser m_dbDataSourceMetadataParser = new DBDataSourceMetadataParser();
	/**
	 * Logs runtime errors before they are rethrown, and logs the missing-DBTable error.
	 */
	private static final Logger LOG = Logger.getInstance(GeoPackageDataProviderHandler.class);

	/**
	 * Writes a DataSourceDefinition.
	 * @param w an IXmlWriter representing the XML document DataSourceDefinition is being written to. Cannot be <b>null</b>.
	 * @param dataSourceDefinition the data source definition being written. Cannot be <b>null</b>.
	 * @return a boolean value indicating if the data source definition was written.
	 */
	public boolean writeDataSourceDefinition(IXmlWriter w, DataSourceDefinition dataSourceDefinition, File workingDir) 
	{
		ITableDefinition tableDef = dataSourceDefinition.getTableDefinition();
		// Only GeoPackage named tables are written; false means another kind of table was left
		// unwritten.
		if(!(tableDef instanceof  GeoPackageNamedTableDefinition))
			return false;
		try
		{
			w.writeStartElement("GeoPackageDataSourceDefinition", "http://www.zalberio.com/mxp");

			if (dataSourceDefinition.getID() != null)
				w.writeAttributeString("id", dataSourceDefinition.getID());
			
			// readOnly and volatile are written only for JDBC named tables. When they are absent,
			// the reader gets readOnly false and volatile true.
			if (tableDef instanceof  JDBCNamedTableDefinition)
			{
				JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition)tableDef;
				w.writeAttributeString("readOnly", String.valueOf(namedTableDefinition.isReadOnly()));
				w.writeAttributeString("volatile", String.valueOf(namedTableDefinition.isVolatile()));
			}
			w.writeElementString("DataSourceName", "http://www.zalberio.com/mxp", dataSourceDefinition.getName());
			// Stays null when there is no inner connection.
			String filePath = null;
			IConnection connection = dataSourceDefinition.getInnerConnection();
			if (connection != null)
			{
				FileDataSourceDefinition fileDataSourceDefinition  = (FileDataSourceDefinition)connection.getDataSourceDefinition();
				FileConnectionDefinition connectionDefinition = fileDataSourceDefinition.getConnectionDefinition();
				String connName = connection.getName();
				GeoPackageNamedTableDefinition gpkgTableDef = (GeoPackageNamedTableDefinition)tableDef;
				String fileName = gpkgTableDef.getFileName();
				// A named file connection writes a ConnectionMember and keeps only the table's
				// file name, which is stored relative to that connection. Otherwise the file's
				// absolute path is used, so a path such as C:\dev\a.gpkg is written as
				// C:/dev/a.gpkg after the backslash replacement.
				if (connectionDefinition != null)
				{
					if (connName != null)
					{						
						w.writeStartElement("ConnectionMember", "http://www.zalberio.com/mxp");
						String connectionName = connection.getName();
						w.writeElementString("ConnectionName", "http://www.zalberio.com/mxp", connectionName);
						w.writeEndElement();
						filePath = fileName ;
					}
					else
						 filePath = gpkgTableDef.getFile().getAbsolutePath();
				}
				else
					 filePath = gpkgTableDef.getFile().getAbsolutePath();
				//replace all backslashes with a slash
				filePath = filePath.replaceAll("\\\\","/");
			}
			// FileName follows the optional ConnectionMember, which is the order the reader
			// expects.
			w.writeElementString("FileName", "http://www.zalberio.com/mxp", filePath);
			w.writeElementString("DBTable", "http://www.zalberio.com/mxp", tableDef.getName());
			if (tableDef instanceof  JDBCNamedTableDefinition)
			{
				JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition)tableDef;
				List<ColumnHint> hints = namedTableDefinition.getColumnHints();
				// DBDataSourceMetadata is written only for a non-empty hint list, and the reader
				// treats it as optional.
				if (hints != null && hints.size() > 0)
					DBDataSourceMetadataWriter.writeColumnHintsAsDBDataSourceMetadata(namedTableDefinition.getColumnHints(), w);
			}
			
			w.writeEndElement();
			return true;
		}
		catch (RuntimeException ex)
		{
			// The exception is logged and rethrown unchanged, so the caller still receives it.
			LOG.error(ex);
			throw ex;
		}
	}

	@Override
	public boolean writeConnection(IXmlWriter w, Connection connection) {
		//FileConnections are written by the file data source provider
		return false;
	}


	public MWSDataSourceDefinition readDataSourceDefinition(
			IXmlReader xmlReader, List<MWSConnectionDefinition> connectionSet) {

		
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);
	
		
		// Returns null before consuming anything when the reader is on some other element.
		if( xmlReader.isStartElement("GeoPackageDataSourceDefinition", "http://www.zalberio.com/mxp") == false )
			return null;
		
		MWSDataSourceDefinition definition = new MWSDataSourceDefinition();

		// <GeoPackageDataSourceDefinition id="GeoPackageTest#0">
		String id = xmlReader.getAttribute("id");
		// All attributes are taken here while the reader is still on the start tag, before
		// readStartElement moves past it.
		definition.setId(id);

		// <readOnly>
		boolean isReadOnly = Boolean.parseBoolean(xmlReader.getAttribute("readOnly"));
		definition.setReadOnly(isReadOnly);

		// <volatile>, optional, defaults to true
		String volatileString = xmlReader.getAttribute("volatile");
		// An absent volatile attribute gives true. Otherwise Boolean.parseBoolean ignores case, so
		// "TRUE" gives true and "no" gives false.
		boolean isVolatile = volatileString == null || Boolean.parseBoolean(volatileString);
		definition.setVolatile(isVolatile);

		xmlReader.readStartElement("GeoPackageDataSourceDefinition", "http://www.zalberio.com/mxp");
		String dataSourceName  = xmlReader.readElementString("DataSourceName", "http://www.zalberio.com/mxp");
		definition.setDataSourceName(dataSourceName);

		// ConnectionMember is optional, and so is its ConnectionName. The member's end element is
		// read in both cases, leaving the reader on FileName.
		if( xmlReader.isStartElement("ConnectionMember", "http://www.zalberio.com/mxp") )
		{
			xmlReader.readStartElement("ConnectionMember", "http://www.zalberio.com/mxp");
			if( xmlReader.isStartElement("ConnectionName", "http://www.zalberio.com/mxp") )
			{
			String connectionName = xmlReader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
			definition.setConnectionMember(connectionName);
			}
			xmlReader.readEndElement();
		}

		//<FileName>c:\dev\midev\MapInfoBresse.gpkg</FileName>
		String fileName = xmlReader.readElementString("FileName", "http://www.zalberio.com/mxp");

		
		// The file name is kept as read. A relative name is resolved later, in
		// loadDataFromDefinitions.
		GeoPackageTableDefinition tableDefinition = new GeoPackageTableDefinition(fileName);

		// DBTable is required. Its owner attribute has to be read before readElementString
		// consumes the element, and it becomes the table's schema.
		if( xmlReader.isStartElement("DBTable", "http://www.zalberio.com/mxp") )
		{
			String owner = xmlReader.getAttribute("owner");
			String tableName = xmlReader.readElementString("DBTable", "http://www.zalberio.com/mxp");
			List<ColumnHint> hints = null;
			if(xmlReader.isStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp"))
			{
				hints = m_dbDataSourceMetadataParser.parse(xmlReader);
			}
			tableDefinition.setSchema(owner);
			tableDefinition.setName(tableName);
			tableDefinition.setColHints(hints);
				// The readEndElement that follows closes the outer GeoPackageDataSourceDefinition,
				// so it has to come after any metadata has been parsed.
				definition.setTableDefinition(tableDefinition);
				//read the end of the GeoPackageDataSourceDefinition 
				xmlReader.readEndElement();
		}
		else
		{
			// A definition without DBTable is logged and then rejected with
			// UnsupportedOperationException.
			LOG.error("Invalid xml, element 'DBTable' not found.");
			throw new UnsupportedOperationException();
		}

		return definition;

	}


	public DataSourceDefinition loadDataFromDefinitions(
			MWSDataSourceDefinition definition,
			Map<String, IConnection> connectionSet, TableDepot tableDepot, String parentDir) {

		ArgumentValidator.assertNotNullReference("definition", definition);
		
		// Any other kind of table definition falls through to the null return at the end.
		if(definition.getTableDefinition() instanceof GeoPackageTableDefinition)
		{
			
			// Yields null when the definition named no connection member or when the name is not
			// in the map.
			IConnection connection = connectionSet.get(definition.getConnectionMember());
			GeoPackageTableDefinition tableDefinition = (GeoPackageTableDefinition)definition
					.getTableDefinition();
			FileDataSourceDefinition dataSourceDefinition = null;
			File workingDir = null;

			//connection can be null because the GeoPackage datasource can be defined without the need
			//of a connection.
			// ex : GeoPackageTest#0="c:\tmp\mydata.gpkg"
			if(connection != null)
				dataSourceDefinition = (FileDataSourceDefinition)connection.getDataSourceDefinition();

			// A null or empty parentDir leaves the file name exactly as parsed.
			if(StringUtils.isNotEmpty(parentDir))
				workingDir = new File(parentDir);

			File file = new File(tableDefinition.getFileName());

			// For example, parentDir /data/maps and file sub/x.gpkg become /data/maps/sub/x.gpkg,
			// which is stored back into the table definition. Absolute names are left untouched.
			if(workingDir != null && !file.isAbsolute())
			{
				file = new File(workingDir,file.getPath());
				tableDefinition.setFileName(file.getAbsolutePath());
			}

			// The file data source definition is null here when no connection was found.
			GeoPackageDataSourceDefinition geoPackageDataSourceDefinition = GeoPackageDataProvider
					.getInstance().createDataSourceDefinition(
							tableDefinition.getFileName(), dataSourceDefinition);

			// A missing connection is allowed only when none was named, and in that case an
			// unnamed Connection wraps the GeoPackage definition. If a named member is missing
			// from the map, a DataProviderHandlerException is thrown.
			if(connection == null)
			{
					if(definition.getConnectionMember() == null)
					  connection = new com.zalberio.midev.data.Connection(null, geoPackageDataSourceDefinition);
					else
					   throw new DataProviderHandlerException("ReferencedConnectionNotFound",
							definition.getConnectionMember());
					//if the declared geopackage is defined with a connection, the connection named by the
					//ConnectionMember tag must already be loaded.
					
			}

			GeoPackageDataSource dataSource;
			try
			{
				// The provider is taken from the parsed table definition, and the result is cast
				// to GeoPackageDataSource.
				dataSource = (GeoPackageDataSource) definition.getTableDefinition()
						.getDataProvider().openDataSource(geoPackageDataSourceDefinition);
			}
			catch (RuntimeException ex)
			{
				LOG.error(ex);
				throw ex;
			}
			// Replaces the parsed table definition on the passed-in object with the opened
			// source's named table definition, which carries over the schema, name, hints,
			// readOnly and volatile values.
			definition.setTableDefinition(dataSource.createNamedTableDefinition(
					tableDefinition.getSchema(), tableDefinition.getName(),
					tableDefinition.getColHints(), definition.isReadOnly(), definition.isVolatile()));

			// Combines the parsed name and id with the new table definition and with the
			// connection that was either found or created above.
			return new DataSourceDefinition(definition.getDataSourceName(),
					definition.getTableDefinition(), connection, definition.getId());
		}
		return null;
	}


	/**
	 * Connection elements are read by FileDataProviderHandler, so this returns null.
	 */
	@Override
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
		return null;
	}

}
