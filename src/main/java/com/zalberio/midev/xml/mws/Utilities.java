package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.keyvalue.DefaultMapEntry;
import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Holds some utility methods supporting the reading and writing of MWS resources.
 */
public final class Utilities
{
    /**
     * Private to hide the default constructor.
     */
    private Utilities()
    {
    }

    /**
     *  Responsible for parsing driver connection properties
     */
    static Properties readDriverPropertySet(IXmlReader r)
    {
        Properties properties = new Properties();
        r.readStartElement("DriverPropertySet", "http://www.zalberio.com/mxp");
        
        while (r.isStartElement("Property", "http://www.zalberio.com/mxp"))
        {
            Map.Entry<String, String> property = readProperty(r);
            // A repeated property name overwrites the earlier value.
            properties.put(property.getKey(), property.getValue());
        }
        
        r.readEndElement();
        return properties;
    }
    
    /**
     *  Responsible for parsing a driver connection property
     */
    static Map.Entry<String, String> readProperty(IXmlReader r)
    {
        String name = r.getAttribute("name");
        String value = r.getAttribute("value");
        // The name and value come from attributes, so the whole Property element, including its
        // content, is skipped to move on to the next sibling.
        r.skip();
        return new DefaultMapEntry(name,value);
    }
    
    /**
     *  Responsible for parsing JDBC driver parameters
     */
    static JDBCDriverParameters parseJDBCDriverParameters(IXmlReader r)
    {
        r.readStartElement("JDBCDriverParameters", "http://www.zalberio.com/mxp");
        String jdbcUrl = r.readElementString("JDBCUrl", "http://www.zalberio.com/mxp");
        
        if (r.isStartElement("JDBCDriver", "http://www.zalberio.com/mxp"))
        {
            // The JDBCDriver element is read past and discarded, and the driver slot in the result
            // is always null.
            r.skip();
        }
                
        Properties connectionProperties = r.isStartElement("DriverPropertySet", "http://www.zalberio.com/mxp") ? readDriverPropertySet(r) : null;
        
        
        r.readEndElement();        
        return new JDBCDriverParameters(jdbcUrl, null, connectionProperties);
    }
    
    /**
     *  Responsible for writing out JDBC driver parameters
     */
    public static void writeJDBCDriverParameters(IXmlWriter w, DriverManagerConnectionDefinition connectionDefinition)
    {
        w.writeStartElement("JDBCDriverParameters", "http://www.zalberio.com/mxp");
        w.writeElementString("JDBCUrl", "http://www.zalberio.com/mxp", connectionDefinition.getJdbcURL());
        writeDriverPropertySet(w, connectionDefinition.getConnectionProperties());        
        w.writeEndElement();
    }
    
    
    /**
     *  Responsible for writing out driver connection properties
     */
    public static void writeDriverPropertySet(IXmlWriter w, Properties connectionProperties)
    {        
        // A null property set leaves out the DriverPropertySet element altogether.
        if (connectionProperties != null)
        {
            w.writeStartElement("DriverPropertySet", "http://www.zalberio.com/mxp");
            
            for (Map.Entry<Object, Object> entry : connectionProperties.entrySet())
            {
                // A key or value that is not a String throws ClassCastException here.
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                
                w.writeStartElement("Property", "http://www.zalberio.com/mxp");
                w.writeAttributeString("name", key);
                w.writeAttributeString("value", value);
                w.writeEndElement();
            }
            
            w.writeEndElement();
        }
    }
    
    /**
     * Writes only the resourceID attribute. The resource must have a repository path, which it
     * gets once it has been loaded from or saved to the repository.
     */
    public static void writeAbstractNamedType(IXmlWriter w, Resource resource) {
        if (resource.getPath() == null) {
            //There is no way to detect if the resource's path (i.e. repository location) is a valid, unique location.
            //We'll check for a null path, throw.
            throw new IllegalArgumentException("Can not write a reference to a resource that does not have a path set. " +
                    "In order for the path to be set, you must load/save this resource from/to the repository first.");
        }
        
        w.writeAttributeString("resourceID", resource.getPath());
    }
    
    /**
     * Creates a DataSourceDefinitionEx for a table that is not part of a MWS (i.e. from a Map or Layer)
     * @param table An ITable that is typically not in a MWS (i.e. in a Map or a Layer).
     * @param idGenerator The IDGenerator that will be used for building a unique ID for the DataSourceDefinitionEx.
     * @return The created DataSourceDefinitionEx.  The DataSourceDefinitionEx is part of a "fake" list of DataSourceDefinitionEx
     *         where the ID's of the connections (which are created from the table definitions) are generated with the prefix "Connection_".
     */
    public static DataSourceDefinitionEx createDataSourceDefinitionForTable(ITable table, IDGenerator idGenerator) {
        List<DataSourceDefinitionEx> dataSourceDefsList = new ArrayList<DataSourceDefinitionEx>(1);
        // The map is case-insensitive, so connection names that differ only in letter case map to
        // a single entry.
        Map<String, IConnection> connectionMap = new CaseInsensitiveMap(1);
        MWSWriter.addDataSourceDefAndConnectionForTable(table, null, connectionMap, new IDGenerator("Connection_"), dataSourceDefsList, idGenerator);
        // Takes the first entry and assumes the call added at least one definition for the table.
        return dataSourceDefsList.get(0);
     
    }
    
    public static DataSourceDefinitionEx findDataSourceDefinitionForTable(Iterable<DataSourceDefinitionEx> dsDefs, ITable table) {
        ITableDefinition tableDef = table.getDefinition();
        
        for (DataSourceDefinitionEx dsDef : dsDefs) {
            // The match uses equals on table definitions, and the first match in iteration order
            // wins.
            if (dsDef.getTableDefinition().equals(tableDef)) {
                return dsDef;
            }
        }
        
        return null;
    }
    
}
