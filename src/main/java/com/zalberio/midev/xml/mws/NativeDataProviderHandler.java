package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.tab.NativeDataSourceDefinition;
import com.zalberio.midev.dp.tab.NativeTableDefinition;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * MWS Data Provider handler implementation for the built-in native data provider.
 */
public final class NativeDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
	public boolean writeDataSourceDefinition(IXmlWriter w,
		DataSourceDefinition dataSourceDefinition, File workingDir)
	{
		//check ITableDefinition
		ITableDefinition tableDef = dataSourceDefinition.getTableDefinition( );
		// Returning false without writing anything lets the caller offer the definition to another
		// handler.
		if ( tableDef instanceof NativeTableDefinition == false )
		{
			return false;
		}

		//get native table definition
		NativeTableDefinition nativeTableDefinition = (NativeTableDefinition)tableDef;

		//support TABFileDataSourceDefinition
		w.writeStartElement( "TABFileDataSourceDefinition", "http://www.zalberio.com/mxp" );
		
		//write id
		w.writeAttributeString( "id", dataSourceDefinition.getID( ));
		//write volatile
		w.writeAttributeString( "volatile", String.valueOf( nativeTableDefinition.isVolatile( )));
		//write readOnly
		w.writeAttributeString( "readOnly", String.valueOf( nativeTableDefinition.isReadOnly( )));

		//write dataset name
		w.writeElementString( "DataSourceName", "http://www.zalberio.com/mxp", dataSourceDefinition.getName( ));
		
		// Stays null unless a named connection with a connection definition exists; the null then
		// selects the working-directory fallback below.
		String filePath = null;
		final IConnection connection = dataSourceDefinition.getInnerConnection( );
		if ( null != connection &&  
			 null != connection.getName( ))
		{

			//get file ds definition
			final FileDataSourceDefinition fileDataSourceDefinition = (FileDataSourceDefinition)connection.getDataSourceDefinition( );
			//get connection definition
			final FileConnectionDefinition connectionDefinition = fileDataSourceDefinition.getConnectionDefinition( );			
			if ( null != connectionDefinition )
			{
				//write connection member
				w.writeStartElement( "ConnectionMember", "http://www.zalberio.com/mxp" );
				
				final String connectionName = connection.getName( );
				w.writeElementString( "ConnectionName", "http://www.zalberio.com/mxp", connectionName );
				
				//the connection member is complete - close
				w.writeEndElement( );
				//full file name
				filePath = nativeTableDefinition.getTableName( ) + ".tab";
				//reduce file name with respect to connection
				if ( null != connectionDefinition.getDirectory( ) &&
					 !connectionDefinition.getDirectory( ).equals(
						 nativeTableDefinition.getDirectory( )))
				{
					final File fullPath = new File( nativeTableDefinition.getDirectory( ), filePath );
					filePath = getFilePath( fullPath, connectionDefinition.getDirectory( ));
				}
			}
		}
				
		// With no usable connection, the path is made relative to workingDir, or left as the
		// table's own path when workingDir is null.
		if ( null == filePath )
		{
			//full file name
			final File tabFile = new File( nativeTableDefinition.getDirectory( ), 
				nativeTableDefinition.getTableName( ) + ".tab" );
			//set file path with respect to workingDir
			filePath = getFilePath( tabFile, workingDir );
		}
		
		w.writeElementString( "FileName", "http://www.zalberio.com/mxp", filePath );
		
		w.writeEndElement( );
		return true;
	}
	
	public boolean writeConnection(IXmlWriter w, Connection connection)
	{
		return false;
	}	
	
	private static String getFilePath( File file, File workingDir )
	{
		String result = file.getPath( );
		if ( null != workingDir )
		{
			// If no relative path can be formed, a null return keeps the original path.
			file = FileUtilities.getRelativePath( file, workingDir );
			if ( null != file )
			{
				result = file.getPath( );
			}				
		}
		// Backslashes are turned into forward slashes so the written path is the same on every
		// platform, e.g. "data\\roads.tab" becomes "data/roads.tab".
		result = result.replaceAll( "\\\\", "/" );
		return result;
	}
	
	public MWSDataSourceDefinition readDataSourceDefinition(
		final IXmlReader xmlReader, final List<MWSConnectionDefinition> connectionSet)
	{
		ArgumentValidator.assertNotNullReference( "xmlReader",  xmlReader);
		ArgumentValidator.assertNotNullReference( "connectionSet",  connectionSet);
		//check if TableDef type is native
		if (! xmlReader.isStartElement("TABFileDataSourceDefinition", "http://www.zalberio.com/mxp" ) )
		{
			return null;
		}
		//define new MWSDataSourceDef
		final MWSDataSourceDefinition definition = new MWSDataSourceDefinition();
		//get id, volatile, readonly
		final String id = xmlReader.getAttribute("id");
		final String volatileString = xmlReader.getAttribute("volatile");
		final String readOnlyString = xmlReader.getAttribute("readOnly");

		// A missing volatile attribute means volatile, but a missing readOnly means writable,
		// because parseBoolean(null) is false.
		final boolean isVolatile = ( volatileString == null ) || Boolean.parseBoolean(volatileString);
		final boolean isReadOnly = Boolean.parseBoolean(readOnlyString);

		//set fields in MWSDataSourceDef
		definition.setId(id);
		definition.setVolatile(isVolatile);
		definition.setReadOnly(isReadOnly);
		
		
		
		//more inner table def details	
		xmlReader.readStartElement( "TABFileDataSourceDefinition", "http://www.zalberio.com/mxp" );
		// Reads the child elements and the closing tag of TABFileDataSourceDefinition, so it must
		// come right after the start element is consumed.
		getInnerTableDefinition( xmlReader, definition);
		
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
			final MWSDataSourceDefinition definition, final Map<String,IConnection> connectionSet, final TableDepot tableDepot, final String parentDir)
	{
		ArgumentValidator.assertNotNullReference( "definition",  definition);
		
		//Check that its native table def
		if (definition.getTableDefinition() instanceof NativeTableDefinition)
		{
			// A null connection member looks up the null key; with no match this becomes the
			// no-connection case below.
			IConnection connection = connectionSet.get(definition.getConnectionMember());			
			File workingDir = null;
			if (connection == null)
			{
				if (definition.getConnectionMember() != null)
				{
					//connection name has been set but the conn not found
					throw  new DataProviderHandlerException("ReferencedConnectionNotFound", definition.getConnectionMember());
				}
				//no connection name specified so we can assume its a native table
				connection = new com.zalberio.midev.data.Connection(null, new NativeDataSourceDefinition());
				//in this case there is no connection directory, so the workingdir stays null
			}
			else
			{
				final FileDataSourceDefinition nativeDataSourceDefinition = (FileDataSourceDefinition)connection.getDataSourceDefinition();				
				workingDir = nativeDataSourceDefinition.getConnectionDefinition().getDirectory();
			}
							
			if ( null == workingDir && StringUtils.isNotEmpty( parentDir) )
			{
		 		// A non-empty parentDir is used only when there is no connection directory.
		 		workingDir = new File( parentDir);
			}

			// Absolute file paths are kept as read; only relative ones are resolved against
			// workingDir.
			File file = ((NativeTableDefinition)definition.getTableDefinition()).getFile();						
			if ( null != workingDir && 
				 !file.isAbsolute( ))
			{
				file = new File( workingDir, file.getPath( ));
			}
			// The table definition is rebuilt from the resolved file, so volatile and readOnly
			// must be copied across again afterward.
			definition.setTableDefinition(new NativeTableDefinition(file));
			((NativeTableDefinition)definition.getTableDefinition()).setVolatile(definition.isVolatile());
			((NativeTableDefinition)definition.getTableDefinition()).setReadOnly(definition.isReadOnly());
						
			return new DataSourceDefinition( definition.getDataSourceName(),
											 definition.getTableDefinition(), connection, definition.getId());
		}
		//else we must have a different dataprovider so return null to indicate that it wasn't handled.
		return null;
	}
	
	
	public MWSConnectionDefinition readConnectionDefinition(
		final IXmlReader xmlReader) {
		// native data provider does not have any connection members so there is nothing to read
		return null;
	}
	
	/**
	 * Expects DataSourceName, an optional ConnectionMember, then FileName, in that order, and
	 * consumes the parent's end element as well.
	 */
	public void getInnerTableDefinition( final IXmlReader xmlReader, MWSDataSourceDefinition definition)	
	{
		String dataSourceName = xmlReader.readElementString( "DataSourceName",
															 "http://www.zalberio.com/mxp");
		
		if ( xmlReader.isStartElement( "ConnectionMember", "http://www.zalberio.com/mxp" ))
		{
			xmlReader.readStartElement( "ConnectionMember", "http://www.zalberio.com/mxp" );
			//see if child is ConnectionName 
			if ( xmlReader.isStartElement( "ConnectionName", "http://www.zalberio.com/mxp" ))
			{
				final String connectionName = xmlReader.readElementString( "ConnectionName", "http://www.zalberio.com/mxp" );
				definition.setConnectionMember(connectionName);
			}
			
			// Closes ConnectionMember even when it had no ConnectionName child.
			xmlReader.readEndElement( );	
		}
		
		//read the table file name
		String file = null;
		File fileObj = null;
		file = xmlReader.readElementString( "FileName", "http://www.zalberio.com/mxp" );
		// FileName is required here; the resulting File is relative exactly when the written path
		// was.
		fileObj = new File(file);
		
		NativeTableDefinition tableDefinition = new NativeTableDefinition(fileObj);

		
		//end reading the table def
		xmlReader.readEndElement(); 
		
		definition.setDataSourceName(dataSourceName);
		definition.setTableDefinition(tableDefinition);					
		
		
	}	
}
