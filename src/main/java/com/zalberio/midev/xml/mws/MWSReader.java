/*
 * Reads a workspace XML document into a Workspace object, and builds the data-source sets and
 * connection maps that this parsing relies on. The static parse(File) opens the file, wraps it in
 * an XML reader and hands it to the instance parse, which reads the root attributes, then the data
 * source definitions, then any map definitions, and skips two optional trailing sections. The
 * working directory given to the constructor is passed on to MapReader and to the data source
 * parsing. Connection maps built here use case-insensitive keys.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.mws.DataSourceReader;
import com.zalberio.midev.mapping.mws.MapReader;
import com.zalberio.midev.mapping.mws.PersistenceException;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.utils.RepositoryUtilities;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;

public final class MWSReader
{
    /**
     * Directory handed to MapReader and to the data source set parsing; parse(File) sets it to the
     * parent folder of the workspace file.
     */
    private final File m_workingDir;

    public MWSReader(File workingDir)
    {
        m_workingDir = workingDir;
    }

    public static Workspace parse(File mwsFile) throws FileNotFoundException {
        File workingDir = mwsFile.getParentFile();
        // The stream is closed in the finally block, so it is released even when parsing throws.
        InputStream inputStream = new FileInputStream(mwsFile);
        try {
            IXmlReader reader = new XmlReaderImpl(inputStream, false);
            return new MWSReader(workingDir).parse(reader);
        }
        finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    public Workspace parse(IXmlReader reader)
    {
        // Root attributes must be read before readStartElement consumes the WorkSpace element. A
        // missing version or date raises PersistenceException, while name and application may stay
        // null.
        String version = reader.getAttribute("version");
        if (version == null) {
            throw new PersistenceException("MissingVersionAttribute");
        }
        String strDate = reader.getAttribute("date");
        if (strDate == null) {
            throw new PersistenceException("MissingDateAttribute");
        }
        MIDateTimeZone date = XmlConvert.parseDateTimeZone(strDate);
        String name = reader.getAttribute("name");
        String application = reader.getAttribute("application");
        reader.readStartElement("WorkSpace", "http://www.zalberio.com/mxp");

        // One depot is filled while the data source set is parsed and is then shared with
        // MapReader, so map definitions can refer to tables read earlier. This is why the data
        // source set has to be read before MapDefinitionSet.
        TableDepot tableDepot = new TableDepot();
        DataSourceDefinitionSet dataSourceDefinitionSet = MapReader.parseDataSourceDefinitionSet(reader, tableDepot, m_workingDir);
        MapReader mapReader = new MapReader(m_workingDir, tableDepot, dataSourceDefinitionSet);
        List<IMapAndView> result = new ArrayList<>();
        if (reader.isStartElement("MapDefinitionSet", "http://www.zalberio.com/mxp")) {
            reader.readStartElement("MapDefinitionSet", "http://www.zalberio.com/mxp");
            // Each child element of MapDefinitionSet is parsed as one map definition, in document
            // order. An empty set gives an empty list, and the workspace is still built.
            while (reader.isStartElement()) {
                result.add(mapReader.parseMapDefinition(reader));
            }
            reader.readEndElement();
        }
        // Application data and user data are optional and are skipped whole, checked in this
        // order.
        if (reader.isStartElement("MapinfoApplicationData", "http://www.zalberio.com/mxp"))
            reader.skip();
        if (reader.isStartElement("UserData", "http://www.zalberio.com/mxp"))
            reader.skip();

        // Closes the WorkSpace element. The reader is then closed here, so callers must not read
        // from it afterwards.
        reader.readEndElement();
        reader.close();
        Workspace workspace = new Workspace(tableDepot, result);
        workspace.setDate(date);
        workspace.setName(name);
        workspace.setVersion(version);
        workspace.setApplication(application);
        return workspace;
    }

    public static DataSourceDefinitionSet readDataSourceDefinitionSet(IXmlReader reader, Map<String, IConnection> connectionResources, File workingDir)
    {
        List<DataSourceDefinitionEx> dataSourceDefinitions = new ArrayList<>();
        TableDepot tableDepot = new TableDepot();

        reader.readStartElement("DataSourceDefinitionSet", "http://www.zalberio.com/mxp");

        DataSourceReader dataSourceReader = new DataSourceReader(workingDir, connectionResources);

        // The session starts as null and is obtained only when a NamedDataSourceDefinitionRef is
        // met, with the current session passed back to getSession each time. Logout runs in
        // finally so that any opened session is ended even if a definition fails to parse.
        Session session = null;
        try {
            while (reader.isStartElement()) {
                DataSourceDefinitionEx def;
                if (reader.isStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp")) {
                    session = RepositoryUtilities.getSession(session);
                    def = dataSourceReader.parseDataSourceDefinition(reader, session, tableDepot);
                    dataSourceDefinitions.add(def);
                }
                else {
                    def = dataSourceReader.parseDataSourceDefinition(reader, tableDepot);
                    dataSourceDefinitions.add(def);
                }
                // When two definitions share a name, the depot keeps the first table, but both
                // definitions still go into the returned list.
                if(!tableDepot.contains(def.getName())) {
                    tableDepot.add(def.getName(), def.getTable());
                }
            }
        }
        finally {
            Repository.logout(session);
        }
        reader.readEndElement();
        return new DataSourceDefinitionSet(dataSourceDefinitions);
    }

    public static Map<String, IConnection> ToConnectionsMap(List<MWSConnectionDefinition> connectionDefinitions)
    {
        // Keys ignore case, so "Roads" and "roads" end up as one entry, and the later definition
        // replaces the earlier one.
        Map<String, IConnection> connectionSet = new CaseInsensitiveMap<>();
        for (MWSConnectionDefinition connectionDefinition : connectionDefinitions) {
            // With no inline data source definition, the connection is loaded from the repository
            // by its path. Otherwise a new Connection is created that wraps the inline definition
            // under the same name.
            if (connectionDefinition.getDataSourceDefinition() == null) {
                IConnection connection = (IConnection) RepositoryUtilities.getResource(connectionDefinition.getPath(), null);
                connectionSet.put(connectionDefinition.getName(), connection);
            }
            else {
                IDataSourceDefinition dataSourceDefinition = connectionDefinition.getDataSourceDefinition();
                connectionSet.put(connectionDefinition.getName(), new com.zalberio.midev.data.Connection(connectionDefinition.getName(), dataSourceDefinition));
            }
        }
        return connectionSet;
    }

    public static DataSourceDefinitionSet buildDataSourceDefinitionSet(MWSNamedDataSourceDefinition definitions, String parentDir)
    {
        List<DataSourceDefinitionEx> dataSourceDefinitions = new ArrayList<>();
        TableDepot tableDepot = new TableDepot();
        Map<String, IConnection> connectionSet = ToConnectionsMap(definitions.getConnectionDefinitions());

        for (MWSDataSourceDefinition definition : definitions.getDataSourceDefinitions()) {
            // A definition with a resource id takes its table from the repository, and its data
            // source name and table definition are overwritten from that table's base table. Here
            // the depot is keyed by resource id, while the else branch keys it by definition name.
            if (definition.getResourceId() != null) {
                ITable table = (ITable) RepositoryUtilities.getResource(definition.getResourceId(), null);
                definition.setDataSourceName(table.getBaseTable().getDefinition().getName());
                definition.setTableDefinition(table.getBaseTable().getDefinition());
                com.zalberio.midev.data.Connection connection = new com.zalberio.midev.data.Connection(definition.getDataSourceName(), table.getBaseTable().getDataSource().getDefinition());
                DataSourceDefinitionEx def = new DataSourceDefinitionEx(table.getBaseTable().getDefinition().getName(), table, connection, definition.getId());
                dataSourceDefinitions.add(def);
                if (!tableDepot.contains(definition.getResourceId())) {
                    tableDepot.add(definition.getResourceId(), def.getTable());
                }
            }
            else {
                // Other definitions are loaded through the registry. It uses the connection map
                // built above, so a definition can refer to a connection by a name in any letter
                // case, and parentDir.
                DataSourceDefinition dataSourceDefinition = MWSDataSourceReaderRegistry.loadDataFromDefinitions(definition, connectionSet, tableDepot, parentDir);
                DataSourceDefinitionEx def = new DataSourceDefinitionEx(dataSourceDefinition, null);
                dataSourceDefinitions.add(def);
                if(!tableDepot.contains(def.getName())) {
                    tableDepot.add(def.getName(), def.getTable());
                }
            }
        }

        return new DataSourceDefinitionSet(dataSourceDefinitions);
    }

    public static Map<String, IConnection> readConnectionSet(IXmlReader reader)
    {
        Map<String, IConnection> connectionSet = new CaseInsensitiveMap<>();
        reader.readStartElement("ConnectionSet", "http://www.zalberio.com/mxp");
        while (reader.isStartElement()) {
            if (reader.isStartElement("NamedConnectionRef", "http://www.zalberio.com/mxp")) {
                // The attribute must be read before readStartElement moves past the element.
                // ConnectionName is required as the first child, and a Resource child is read only
                // when the attribute is absent or empty.
                String resource = reader.getAttribute("resourceID");
                reader.readStartElement("NamedConnectionRef", "http://www.zalberio.com/mxp");
                String connectionName = reader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
                // The resource may be given as an attribute or as a child element
                if (resource == null || resource.isEmpty()) {
                    if (reader.isStartElement("Resource", "http://www.zalberio.com/mxp")) {
                        resource = reader.readElementString("Resource", "http://www.zalberio.com/mxp");
                    }
                    if (resource == null || resource.isEmpty()) {
                        throw new PersistenceException("MissingResourceID");
                    }
                }
                // The connection is stored under ConnectionName and not under the name held by the
                // loaded resource.
                IConnection connection = (IConnection) RepositoryUtilities.getResource(resource, null);
                connectionSet.put(connectionName, connection);
                reader.readEndElement();
            }
            else {
                // Any element other than NamedConnectionRef is treated as an inline connection and
                // is keyed by its own name.
                IConnection connection = MWSDataSourceReaderRegistry.readConnection(reader);
                connectionSet.put(connection.getName(), connection);
            }
        }
        reader.readEndElement();
        return connectionSet;
    }
}
