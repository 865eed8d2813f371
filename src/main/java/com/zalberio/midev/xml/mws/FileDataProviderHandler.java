/*
 * Converts file connections between their MWS XML form and in-memory definitions. writeConnection
 * emits a FileConnection element with a ConnectionName when the connection is named, or an
 * InlineFileConnection without one, and both hold the directory's absolute path.
 * readConnectionDefinition accepts either element and builds a file data source definition through
 * the shared FileDataProvider instance, pairing it with the name, which is null for an inline
 * connection. The data source methods return false or null, so this handler only reads and writes
 * connections.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataProvider;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
* This class provides support for loading file connections. It loads Xml created by MWS, of the form
* 
*   <FileConnection xmlns="http://www.zalberio.com/mxp">
*       <ConnectionName>MyFileConnName</ConnectionName>
*       <FilePath>C:\dev\MyConnectionDirectory</FilePath>
*   </FileConnection>
* 
* or
* 
*   <InlineFileConnection xmlns="http://www.zalberio.com/mxp">
*       <FilePath>C:\dev\MyConnectionDirectory</FilePath>
*   </InlineFileConnection>
*/
public final class FileDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
	
	/**
	 * Write a <b>FileConnection</b> or an <b>InlineFileConnection</b>
	 */
	public boolean writeConnection(IXmlWriter w, Connection connection) 
	{


		// Returning false tells the caller that this connection was not written here, because its
		// provider is not a file provider.
		if(!(connection.getDataSourceDefinition().getDataProvider() instanceof  IFileDataProvider))
			return false;
		
		FileDataSourceDefinition dataSourceDefinition = (FileDataSourceDefinition)connection.getDataSourceDefinition();
		FileConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();

		// With no connection definition there is no directory to write, yet the connection counts
		// as handled, so true is returned.
		if (connectionDefinition == null)
			return true; //Nothing written but no error.

		String name = connection.getName();
		
		if (name == null)
		{
			// If the connection has no name there is nothing to reference it by, so we write it as an inline connection
			w.writeStartElement("InlineFileConnection", "http://www.zalberio.com/mxp");
		}
		else
		{
			w.writeStartElement("FileConnection", "http://www.zalberio.com/mxp");
		}

		// ConnectionName appears only under FileConnection, matching readConnectionDefinition,
		// which reads it only after that element.
		if (name != null)
		{
			w.writeElementString("ConnectionName", "http://www.zalberio.com/mxp", name);
		}

		// getAbsolutePath resolves a relative directory against the process's current directory,
		// so the written path does not depend on where the XML is later read.
		String path = connectionDefinition.getDirectory().getAbsolutePath();
		w.writeElementString("FilePath", "http://www.zalberio.com/mxp", path);

		// Closes whichever of the two elements was opened above.
		w.writeEndElement();
		
		return true;
	}


	public boolean writeDataSourceDefinition(IXmlWriter w,
			DataSourceDefinition mwsDataSourceDefinition, File workingDir) {
		return false;
	}

	public MWSDataSourceDefinition readDataSourceDefinition(
			IXmlReader xmlReader, List<MWSConnectionDefinition> connectionSet) {
		return null;
	}
	
	public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition definition, 
			Map<String, IConnection> connectionSet, TableDepot tableDepot, String parentDir)  {
		return null;
	}


	/**
	 * Read a <b>FileConnection</b> or an <b>InlineFileConnection</b>. Only a <b>FileConnection</b> carries a name.
	 */
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
		
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		
		String connectionName = null;
		// If the reader is on neither element, null is returned so the caller can tell that this
		// XML was not a file connection.
		if( xmlReader.isStartElement("InlineFileConnection", "http://www.zalberio.com/mxp") )
		{
			xmlReader.readStartElement("InlineFileConnection", "http://www.zalberio.com/mxp");
		}
		else if( xmlReader.isStartElement("FileConnection", "http://www.zalberio.com/mxp") )
		{
		
			xmlReader.readStartElement("FileConnection", "http://www.zalberio.com/mxp");
			// ConnectionName must be the first child of FileConnection, ahead of FilePath.
			connectionName = xmlReader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
		}
		else
		{
			return null;
		}
		
		String filePath = xmlReader.readElementString("FilePath", "http://www.zalberio.com/mxp");
		// Closes the outer FileConnection or InlineFileConnection after its last child, FilePath.
		xmlReader.readEndElement();
		
		
		// The path is wrapped as given and not resolved, so a relative FilePath stays relative.
		FileConnectionDefinition connectionDefinition = new FileConnectionDefinition(new File(filePath));
		FileDataProvider dp = FileDataProvider.getInstance();
		FileDataSourceDefinition dataSourceDef = dp.createDataSourceDefinition(connectionDefinition);

		
		return new MWSConnectionDefinition(dataSourceDef, connectionName);
	}


}
