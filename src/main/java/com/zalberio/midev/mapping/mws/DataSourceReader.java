/*
 * Turns data source XML into DataSourceDefinitionEx objects in one of two ways. One overload
 * delegates to MWSDataSourceReaderRegistry, using the working directory and connection map fixed
 * at construction. The other resolves a named table reference through a repository Session and
 * registers the table in the given TableDepot.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.Connection;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.mws.DataSourceDefinitionEx;
import com.zalberio.midev.xml.mws.MWSDataSourceReaderRegistry;
import com.zalberio.midev.xml.read.IXmlReader;

import java.io.File;
import java.util.Map;

public final class DataSourceReader {
	
	private final File m_workingDir;
	
	private final Map<String, IConnection> m_connectionSet;
	
	public DataSourceReader(File workingDir, Map<String, IConnection> connectionSet) {
		m_workingDir = workingDir;
		m_connectionSet = connectionSet;
	}
	
	public DataSourceDefinitionEx parseDataSourceDefinition(IXmlReader r, TableDepot tblDepot) {
		return MWSDataSourceReaderRegistry.getDataSourceDefinitionEx(r, m_workingDir, m_connectionSet, tblDepot);
	}
	
	public DataSourceDefinitionEx parseDataSourceDefinition(IXmlReader r, Session session, TableDepot tblDepot) {
		ArgumentValidator.assertNotNullReference("tableDepot", tblDepot);
		// Attributes are read before readStartElement because that call moves the reader past the
		// start tag.
		final String name = r.getAttribute("resourceID");
		final String id = r.getAttribute("id");
		r.readStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp");
		// The resource must be an ITable, or the cast throws ClassCastException.
		final ITable table = (ITable)session.getResource(name, null);
		// If the depot already holds this name, its existing entry is kept, but the result is
		// still built from the table returned by the session.
		if (!tblDepot.contains(name)) {
			tblDepot.add(name, table);
		}
		r.readEndElement();
		// The connection wraps the base table's data source definition, and the result is named
		// after the table definition, not after the resourceID.
		final Connection connection = new Connection(null, table.getBaseTable().getDataSource().getDefinition());
		return new DataSourceDefinitionEx(table.getDefinition().getName(), table, connection, id);
	}

}
