/*
 * Converts database-backed data sources to and from the mxp XML format. On write,
 * writeDataSourceDefinition emits a DBDataSourceDefinition element, with the connection inline or
 * as a name reference, the table or query, column metadata and read-only column names;
 * writeConnection emits standalone connection elements. Reading happens in two stages:
 * readDataSourceDefinition and readConnectionDefinition build intermediate MWS definitions, and
 * loadDataFromDefinitions later resolves the connection member against a map of connections and
 * asks the opened JDBC data source for a named table or query definition. The static REGISTRY maps
 * dbType strings to JDBC data providers in both directions, so the attribute written on output is
 * the key looked up on input.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dbms.jdbc.NamedConnectionDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.geopackage.GeoPackageDataProvider;
import com.zalberio.midev.dp.geopackage.GeoPackageNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTableDefinition;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public final class DBDataProviderHandler implements IMWSDataProviderDefinitionHandler {
    /**
     * Shared by every instance. getType turns a provider into the dbType string when writing, and
     * getDataProvider does the reverse when reading.
     */
    private static final DataProviderRegistry REGISTRY = new DataProviderRegistry(IJDBCDataProvider.class);
    private DBDataSourceMetadataParser m_dbDataSourceMetadataParser = new DBDataSourceMetadataParser();
    private ColumnHintsParser m_columnHintsParser = new ColumnHintsParser();

    /**
     * Returns false and writes nothing unless the table definition is a JDBC named table or named
     * query. Otherwise it writes one complete DBDataSourceDefinition element and returns true.
     */
    public boolean writeDataSourceDefinition(IXmlWriter w, DataSourceDefinition dataSourceDefinition, File workingDir) {
        ITableDefinition td = dataSourceDefinition.getTableDefinition();

        // ignore any non-database tables
        if(td instanceof GeoPackageNamedTableDefinition) return false;
        // Any other definition type leaves the writer untouched.
        if(!(td instanceof JDBCNamedTableDefinition) && !(td instanceof JDBCNamedQueryTableDefinition))
            return false;

        w.writeStartElement("DBDataSourceDefinition","http://www.zalberio.com/mxp");
        if (dataSourceDefinition.getID() != null) {
            w.writeAttributeString("id", dataSourceDefinition.getID());
        }
        if (td instanceof JDBCNamedTableDefinition) {
            JDBCNamedTableDefinition tdn = (JDBCNamedTableDefinition)td;
            // readOnly is written only for named tables. When the attribute is absent, the reader
            // gets false, because Boolean.parseBoolean(null) is false.
            w.writeAttributeString("readOnly", String.valueOf(tdn.isReadOnly()));
        }
        if(td instanceof IHasVolatility) {
            // The volatile attribute is omitted for definitions without IHasVolatility, and the
            // reader then defaults it to true.
            w.writeAttributeString("volatile",String.valueOf(((IHasVolatility)td).isVolatile()));
        }
        w.writeElementString("DataSourceName", "http://www.zalberio.com/mxp", dataSourceDefinition.getName());

        w.writeStartElement("ConnectionMember", "http://www.zalberio.com/mxp");
        IConnection connection = dataSourceDefinition.getInnerConnection();
        String connectionName = connection.getName();
        // A connection without a name is written inline inside ConnectionMember. A named
        // connection is written only as a ConnectionName reference, which readDataSourceDefinition
        // reads back as the connection member to resolve later.
        if (connectionName == null) {
            writeConnection(w, connection, true);
        } else {
            w.writeElementString("ConnectionName", "http://www.zalberio.com/mxp", connectionName);
        }
        w.writeEndElement();

        // Write column hints
        List<ColumnHint> hints = Collections.emptyList();
        if (td instanceof JDBCNamedTableDefinition) {
            JDBCNamedTableDefinition tdn = (JDBCNamedTableDefinition)td;
            DataSourceEntityDescription dataSourceEntityDescription = tdn.getEntityDescription();
            // Only the entity type TABLE, compared case-insensitively, produces a DBTable element
            // and contributes hints. For any other entity type no table element is written and
            // hints stays empty.
            if ("TABLE".equalsIgnoreCase(dataSourceEntityDescription.getEntityType())) {
                String tableName = dataSourceEntityDescription.getEntityName();
                String owner = dataSourceEntityDescription.getNamespace().getSchema();
                w.writeStartElement("DBTable", "http://www.zalberio.com/mxp");
                // A null or empty schema omits the owner attribute, and on read the schema is then
                // left unset.
                if(StringUtils.isNotEmpty(owner)) {
                    w.writeAttributeString("owner", owner);
                }
                w.writeString(tableName);
                w.writeEndElement();
                // add column hints with the table element
                hints = tdn.getColumnHints();
            }
        } else {
            if (td instanceof JDBCNamedQueryTableDefinition) {
                JDBCNamedQueryTableDefinition tdq = (JDBCNamedQueryTableDefinition)td;
                String query = tdq.getQuery();
                w.writeStartElement("DBQuery","http://www.zalberio.com/mxp");
                w.writeStartElement("Query","http://www.zalberio.com/mxp");
                w.writeString(query);
                w.writeEndElement();
                w.writeEndElement();
                hints = tdq.getColumnHints();
            } else {
                throw new UnsupportedOperationException("Unknown ITableDefinition: " + td.getClass().getName());
            }
        }


        // Column metadata is written as DBDataSourceMetadata only when some hint carries a real
        // value. This writer never emits a ColumnHints element, even though the reader accepts one
        // for tables.
        if (shouldWriteDbDataSourceMetadata(hints)) {
            DBDataSourceMetadataWriter.writeColumnHintsAsDBDataSourceMetadata(hints, w);
        }

        // Read-only names come after the metadata, which is the order readDataSourceDefinition
        // expects.
        writeReadOnlyColumns(w, hints);

        w.writeEndElement();
        return true;
    }

    private void writeReadOnlyColumns(IXmlWriter w, List<ColumnHint> columnHints) {
        // The wrapper is written only when at least one hint is explicitly read-only. Hints whose
        // readOnly is null count as false.
        if (containsReadOnlyColumns(columnHints)) {
            w.writeStartElement("ReadOnlyAttributes", "http://www.zalberio.com/mxp");
            for (ColumnHint columnHint : columnHints) {
                if (BooleanUtils.isTrue(columnHint.getReadOnly())) {
                    w.writeElementString("ReadOnlyAttribute", "http://www.zalberio.com/mxp", columnHint.getName());
                }
            }
            w.writeEndElement();
        }
    }

    /**
     * Returns null without consuming anything when the reader is not on an InlineDBConnection or
     * DBConnection element. dbType is taken from the start element before that element is
     * consumed. An inline connection has no name, while a named one must put ConnectionName before
     * its connection group.
     */
    public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader) {
        ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
        String dbType;
        IJDBCConnectionDefinition connDef;
        String connectionName;

        // check for inline connection
        if(xmlReader.isStartElement("InlineDBConnection", "http://www.zalberio.com/mxp")) {
            dbType = xmlReader.getAttribute("dbType");
            xmlReader.readStartElement("InlineDBConnection","http://www.zalberio.com/mxp");
            connDef = readDBConnectionGroup(xmlReader);
            xmlReader.readEndElement();
            connectionName = null;
        } else if(xmlReader.isStartElement("DBConnection", "http://www.zalberio.com/mxp")) {
            dbType = xmlReader.getAttribute("dbType");
            xmlReader.readStartElement("DBConnection","http://www.zalberio.com/mxp");
            connectionName = xmlReader.readElementString("ConnectionName","http://www.zalberio.com/mxp");
            connDef = readDBConnectionGroup(xmlReader);
            xmlReader.readEndElement();
        } else {

            // this data source definition is not for a DB data source
            return null;
        }

        if(dbType == null) {
            // A missing dbType and a dbType unknown to REGISTRY both surface as
            // DataProviderHandlerException, each with its own key.
            throw new DataProviderHandlerException("DBTypeNotFound");
        }
        if(connDef == null) {
            // readDBConnectionGroup returns null when no usable connection element was present,
            // for example when the group contains only skipped DSN or ODBC elements.
            throw new IllegalArgumentException();
        }

        final IJDBCDataProvider dp = (IJDBCDataProvider) REGISTRY.getDataProvider(dbType);
        if(dp != null) {
            JDBCDataSourceDefinition dataSourceDef = dp.createDataSourceDefinition(connDef);
            return new MWSConnectionDefinition(dataSourceDef, connectionName);
        } else {
            throw new DataProviderHandlerException("UnsupportedDBType", dbType);
        }
    }

    /**
     * Returns null without consuming anything when the reader is not on a DBDataSourceDefinition
     * element. Otherwise it consumes the whole element, start to end, and fills an
     * MWSDataSourceDefinition. An inline connection is appended to connectionSet and leaves the
     * connection member unset, whereas a ConnectionName becomes the connection member.
     */
    public MWSDataSourceDefinition readDataSourceDefinition(IXmlReader xmlReader, List<MWSConnectionDefinition> connectionSet) {
        ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
        ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);

        // check for DB data source definition type
        if(!xmlReader.isStartElement("DBDataSourceDefinition","http://www.zalberio.com/mxp")) {

            // this data source definition is not for a DB data source
            return null;
        }
        MWSDataSourceDefinition mws = new MWSDataSourceDefinition();
        // map DB data source attributes to MWSDataSourceDefinition properties
        String id = xmlReader.getAttribute("id");
        mws.setId(id);
        boolean isReadOnly = Boolean.parseBoolean(xmlReader.getAttribute("readOnly"));
        mws.setReadOnly(isReadOnly);
        // Volatile is optional: if omitted, default to true
        String volatileString = xmlReader.getAttribute("volatile");
        // Absent means true; "false" gives false, and any other text such as "yes" also gives
        // false through parseBoolean.
        boolean isVolatile = volatileString == null || Boolean.parseBoolean(volatileString);
        mws.setVolatile(isVolatile);
        xmlReader.readStartElement("DBDataSourceDefinition","http://www.zalberio.com/mxp");
        String dataSourceName = xmlReader.readElementString("DataSourceName","http://www.zalberio.com/mxp");
        mws.setDataSourceName(dataSourceName);
        xmlReader.readStartElement("ConnectionMember","http://www.zalberio.com/mxp");
        if(xmlReader.isStartElement("ConnectionName","http://www.zalberio.com/mxp")){
            String connectionName = xmlReader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
            mws.setConnectionMember(connectionName);
        }else{
            final MWSConnectionDefinition connection = readConnectionDefinition(xmlReader);
            connectionSet.add(connection);
        }
        xmlReader.readEndElement();

        // table then optional column hints
        if(xmlReader.isStartElement("DBTable", "http://www.zalberio.com/mxp")){
            JDBCTableDefinition td = new JDBCTableDefinition();
            final String owner = xmlReader.getAttribute("owner");
            String tableName = xmlReader.readElementString("DBTable", "http://www.zalberio.com/mxp");

            final List<ColumnHint> hints;
            // A table may carry either ColumnHints or DBDataSourceMetadata but not both; the
            // combination is rejected.
            if(xmlReader.isStartElement("ColumnHints", "http://www.zalberio.com/mxp")){
                hints = m_columnHintsParser.parse(xmlReader);
                if(xmlReader.isStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp")){
                    throw new UnsupportedOperationException();
                }
            }else if(xmlReader.isStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp")){
                hints = m_dbDataSourceMetadataParser.parse(xmlReader);
            }else{
                // This list must be mutable, because setReadOnlyFlags may append hints for columns
                // named only in ReadOnlyAttributes.
                hints = new ArrayList<ColumnHint>();
            }

            // Read-only names are merged into the hints parsed just above, so this element has to
            // follow the metadata.
            if (xmlReader.isStartElement("ReadOnlyAttributes", "http://www.zalberio.com/mxp")) {
                setReadOnlyFlags(xmlReader, hints);
            }

            td.setColHints(hints);
            td.setName(tableName);
            if(StringUtils.isNotEmpty(owner)) {
                td.setSchema(owner);
            }
            mws.setTableDefinition(td);
        }else if(xmlReader.isStartElement("DBQuery", "http://www.zalberio.com/mxp")){
            JDBCQueryTableDefinition tdn = new JDBCQueryTableDefinition();
            // Consumes the DBQuery start tag. Query is optional, and without it the query stays
            // unset on the definition.
            xmlReader.readStartElement();
            if(xmlReader.isStartElement("Query", "http://www.zalberio.com/mxp")){
                String query = xmlReader.readElementString("Query", "http://www.zalberio.com/mxp");
                tdn.setQuery(query);
            }
            xmlReader.readEndElement();
            // queryHints stays null when neither metadata nor read-only names appear.
            // setColumnHints is then skipped and the query definition keeps its own default hints.
            List<ColumnHint> queryHints = null;
            if(xmlReader.isStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp")){
                queryHints = m_dbDataSourceMetadataParser.parse(xmlReader);
            }
            if (xmlReader.isStartElement("ReadOnlyAttributes", "http://www.zalberio.com/mxp")) {
                if (queryHints == null) {
                    queryHints = new ArrayList<ColumnHint>();
                }
                setReadOnlyFlags(xmlReader, queryHints);
            }
            if (queryHints != null) {
                tdn.setColumnHints(queryHints);
            }
            mws.setTableDefinition(tdn);
        }else{
            // The element after ConnectionMember must be DBTable or DBQuery; anything else throws.
            throw new UnsupportedOperationException();
        }

        // the DBDataSourceCache element is simply skipped
        if(xmlReader.isStartElement("DBDataSourceCache","http://www.zalberio.com/mxp")){
            xmlReader.skip();
        }
        // Consumes the closing DBDataSourceDefinition tag, which leaves the reader positioned
        // after this data source.
        xmlReader.readEndElement();

        return mws;
    }

    /**
     * Factory function to create a mapinfo data source definition from an
     * MWS data source definition and a dictionary of connections.
     * @param definition The MWS data source definition to convert
     * @param connectionSet The connections, keyed by connection name
     */
    public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition definition,
            Map<String, IConnection> connectionSet, TableDepot tableDepot, String parentDir) {
        ArgumentValidator.assertNotNullReference("definition", definition);

        // we can only handle DB tables and queries
        if(!(definition.getTableDefinition() instanceof JDBCTableDefinition) && !(definition.getTableDefinition() instanceof JDBCQueryTableDefinition)) {
            return null;
        }

        // The lookup uses the connection member, which is null for inline connections.
        IConnection connection = connectionSet.get(definition.getConnectionMember());
        // A named member missing from the map is an error. A null member with no matching entry
        // means the definition belongs to no connection here, so the method returns null.
        if(connection == null) {

            // a named connection member that is not in the connectionSet is a missing connection
            if(definition.getConnectionMember() != null)
                throw new DataProviderHandlerException("ReferencedConnectionNotFound", definition.getConnectionMember());

            // the connection doesn't apply to this data provider.
            return null;
        }

        IDataProvider dp = connection.getDataSourceDefinition().getDataProvider();
        // The data source is opened through the provider of the resolved connection and is assumed
        // to be a JDBC data source.
        IJDBCDataSource dataSource = (IJDBCDataSource)dp.openDataSource(connection.getDataSourceDefinition());
        ITableDefinition td = definition.getTableDefinition();
        ITableDefinition tableDefinition;
        if(td instanceof JDBCTableDefinition) {
            JDBCTableDefinition jtd = (JDBCTableDefinition)td;
            // Named tables carry schema, name, hints, read-only and volatile flags. Queries below
            // receive only the volatile flag, so a readOnly attribute on a query is not used.
            tableDefinition = dataSource.createNamedTableDefinition(jtd.getSchema(), td.getName(), jtd.getColHints(), definition.isReadOnly(), definition.isVolatile());
        } else {

            if(td instanceof JDBCQueryTableDefinition) {
                JDBCQueryTableDefinition jtd = (JDBCQueryTableDefinition)td;
                tableDefinition = dataSource.createNamedQueryTableDefinition(jtd.getQuery(), jtd.getColumnHints(), definition.isVolatile());
            } else {
                throw new UnsupportedOperationException("Unknown ITableDefinition: " + td.getClass().getName());
            }
        }

        // The id read from the XML is carried through, so writing this definition again reproduces
        // it.
        DataSourceDefinition dataSourceDef = new DataSourceDefinition(definition.getDataSourceName(), tableDefinition, connection, definition.getId());
        return dataSourceDef;
    }

    /**
     * A standalone connection is always written as a DBConnection element, never inline.
     */
    public boolean writeConnection(IXmlWriter w, Connection connection) {
        return writeConnection(w, connection.getConnection(), false);
    }

    /**
     * Writes a DB connection element.
     * @param w The XML writer to write to.
     * @param connection The connection to write.
     * @param inline Indicates whether this connection is an inline connection (inside an
     * element) so writes an InlineDBConnection element instead of a DBConnection element.
     * @return false if the connection is not for a JDBC data provider, otherwise true
     */
    public boolean writeConnection(IXmlWriter w, IConnection connection, boolean inline) {

        // not for GeoPackages
        if(connection.getDataSourceDefinition().getDataProvider() instanceof GeoPackageDataProvider)
            return false;

        // Not for non-JDBC providers
        if(!(connection.getDataSourceDefinition().getDataProvider() instanceof IJDBCDataProvider))
            return false;

        // Both provider checks above precede this cast. A false return means nothing was written.
        IJDBCDataProvider dp = (IJDBCDataProvider)connection.getDataSourceDefinition().getDataProvider();

        // <DBConnection dbType="..." />
        if(inline)
            w.writeStartElement("InlineDBConnection","http://www.zalberio.com/mxp");
        else
            w.writeStartElement("DBConnection","http://www.zalberio.com/mxp");
        // This dbType string is what readConnectionDefinition later passes to
        // REGISTRY.getDataProvider.
        String dbType = REGISTRY.getType(dp);
        w.writeAttributeString("dbType", dbType);

        // connection elements:
        if(connection.getName() != null)
            w.writeElementString("ConnectionName","http://www.zalberio.com/mxp",connection.getName());

        // connection definition
        // <JDBCDriverParameters />
        // -or-
        // <JNDIConnectionString />
        writeDBConnectionGroup(w, connection);
        // Closes whichever of the two connection elements was opened above.
        w.writeEndElement();
        return true;
    }

    /**
     * Writes a group of connection elements that form one of the options for
     * choice in the DBConnection schema.
     * @param w The XML writer to write to.
     * @param mwsConnection The connection from which to write the connection elements.
     * These will be derived from the connection definition.
     */
    private void writeDBConnectionGroup(IXmlWriter w, IConnection mwsConnection) {
        // The cast is reached only through writeConnection, after the provider was checked to be a
        // JDBC provider.
        JDBCDataSourceDefinition dataSourceDefinition = (JDBCDataSourceDefinition)mwsConnection.getDataSourceDefinition();
        IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        // Driver-manager definitions become JDBCDriverParameters, and named definitions become a
        // JNDIConnectionString holding the data source name. Any other connection definition type
        // throws.
        if(connectionDefinition instanceof DriverManagerConnectionDefinition) {
            Utilities.writeJDBCDriverParameters(w, (DriverManagerConnectionDefinition)connectionDefinition);
        } else {
            if(connectionDefinition instanceof NamedConnectionDefinition)
                w.writeElementString("JNDIConnectionString", "http://www.zalberio.com/mxp", ((NamedConnectionDefinition)connectionDefinition).getDataSourceName());
            else
                throw new UnsupportedOperationException("Unknown connection defintion: " + connectionDefinition.getClass().getName());
        }
    }

    /**
     * Parses a DBConnection metadata group which varies depending on the connection type.
     * This method assumes that the reader is positioned at the first of a group of elements
     * which compose the connection metadata.  The reader will be left after the last element.
     * @param r The XmlReader from which to parse connection
     * @return An IJDBCConnectionDefinition which defines the connection
     */
    private static IJDBCConnectionDefinition readDBConnectionGroup(IXmlReader r) {
        IJDBCConnectionDefinition result = null;

        // Consumes consecutive child start elements until the reader reaches a non-start node,
        // normally the enclosing end tag. When several recognised connection elements appear, the
        // last one wins; for example, JDBCDriverParameters followed by JNDIConnection yields the
        // JNDI definition.
        while(r.isStartElement()) {
            // DSN, ODBC and OCI connection elements are skipped whole, so a group made only of
            // these yields null.
            if(r.isStartElement("DSN", "http://www.zalberio.com/mxp")) {
                r.skip();
                continue;
            }
            if(r.isStartElement("ODBCConnectionString", "http://www.zalberio.com/mxp")) {
                r.skip();
                continue;
            }
            if(r.isStartElement("OCIConnectionString", "http://www.zalberio.com/mxp")) {
                r.skip();
                continue;
            }
            if(r.isStartElement("JDBCDriverParameters", "http://www.zalberio.com/mxp")) {
                JDBCDriverParameters driverParameters = Utilities.parseJDBCDriverParameters(r);
                // The JDBC URL and driver properties from the element go straight to the factory.
                result = JDBCConnectionDefinitionFactory.createByUrl(driverParameters.getJdbcUrl(), driverParameters.getProperties());
                continue;
            }
            if(r.isStartElement("JNDIConnectionString", "http://www.zalberio.com/mxp")) {
                String jndiConnection = r.readElementString("JNDIConnectionString", "http://www.zalberio.com/mxp");
                result = JDBCConnectionDefinitionFactory.create(jndiConnection);
                continue;
            }
            if(r.isStartElement("JNDIConnection", "http://www.zalberio.com/mxp")) {
                // JNDIConnection is handled exactly like JNDIConnectionString.
                String jndiConnection = r.readElementString("JNDIConnection", "http://www.zalberio.com/mxp");
                result = JDBCConnectionDefinitionFactory.create(jndiConnection);
                continue;
            }
            // Any unrecognised element aborts the read, with its local name as the message.
            throw new IllegalArgumentException(r.getLocalName());
        }

        return result;
    }

    /**
     * Returns true if there is a ColumnHint in the given list that is not completely empty,
     * i.e., it stores (at least) one useful value.
     * @param hints List of ColumnHint instances to check for non-emptiness
     * @return true if any ColumnHint in the list stores a useful value, false if none store a value.
     */
    private boolean shouldWriteDbDataSourceMetadata(List<ColumnHint> hints) {
        // Null or empty lists write nothing. Otherwise the method returns true as soon as one hint
        // has an attribute type, an X or Y flag, a precision or unique set to TRUE. A hint with
        // only a name and readOnly=true does not count. That case yields false, and only
        // ReadOnlyAttributes is written.
        if(hints == null || hints.size() == 0) return false;

        for (ColumnHint hint : hints) {
            if(hint.getAttributeType() != null || hint.isXColumn() != false
                    || hint.isYColumn() != false || hint.getPrecision() != null || BooleanUtils.isTrue(hint.getUnique())) {
                return true;
            }
        }

        return false;
    }


    private boolean containsReadOnlyColumns(List<ColumnHint> columnHints) {
        // A null list counts as having no read-only columns.
        if (columnHints == null) {
            return false;
        }

        for (ColumnHint columnHint : columnHints) {
            if (Boolean.TRUE.equals(columnHint.getReadOnly())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes a ReadOnlyAttributes element and marks each listed name as read-only in hints,
     * which it modifies in place. Each name is looked up through ColumnHint.getColumnHint. When
     * that returns null, a new hint with that name is appended. For example, hints [A] with names
     * A and B ends with A flagged and a new flagged hint B appended, provided the lookup finds A.
     */
    private void setReadOnlyFlags(IXmlReader reader, List<ColumnHint> hints) {
        reader.readStartElement("ReadOnlyAttributes", "http://www.zalberio.com/mxp");
        while (reader.isStartElement("ReadOnlyAttribute", "http://www.zalberio.com/mxp")) {
            String attributeName = reader.readElementString("ReadOnlyAttribute", "http://www.zalberio.com/mxp");
            ColumnHint hint = ColumnHint.getColumnHint(hints, attributeName);
            if (hint == null) {
                hint = new ColumnHint(attributeName);
                hints.add(hint);
            }
            hint.setReadOnly(true);
        }
        // Consumes the closing ReadOnlyAttributes tag after the last ReadOnlyAttribute child.
        reader.readEndElement();
    }
}
