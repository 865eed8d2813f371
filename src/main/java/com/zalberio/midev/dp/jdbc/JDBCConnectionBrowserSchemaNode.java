package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * A connection browser node for a JDBC schema. Children are always tables.
 * 
 */
public class JDBCConnectionBrowserSchemaNode implements IConnectionBrowserNode {
    private final String m_path;
    private final List<IConnectionBrowserNode> m_children;
    private final boolean m_leaf;

    /**
     * Create a browser node for a JDBC schema. This is leaf only if the schema contains no tables.
     * 
     * @param name Name of the schema
     * @param connection Connection to query database under
     * @param includeDetails If true, list the tables of the schema as children and check that the schema exists
     */
    public JDBCConnectionBrowserSchemaNode(String name, Connection connection, boolean includeDetails) {
        // The path is the bare schema name; child table paths are "schema/table".
        m_path = name;
        m_children = new ArrayList<IConnectionBrowserNode>();
        ResultSet tables = null;
        ResultSet schemas = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Only the schema is restricted; the catalog is null, so tables of that schema in any
            // catalog are listed.
            tables = metaData.getTables(null, name, null, null);
            if (includeDetails) {
                while (tables.next()) {
                    String childName = tables.getString("TABLE_NAME"); //NON-NLS
                    String childPath = name + '/' + childName;
                    m_children.add(new SimpleConnectionBrowserNode(childPath, JDBCConnectionBrowser.TABLE_TYPE, true));
                }
                // With details, the leaf flag comes from the number of tables listed.
                m_leaf = m_children.isEmpty();
                // An empty table list may mean an empty schema or an unknown one. The schema list
                // is scanned so that an unknown name is rejected rather than shown as an empty
                // leaf.
                if (m_children.isEmpty()) {
                    boolean exists = false;
                    schemas = metaData.getSchemas();
                    while (schemas.next()) {
                        // The name match is exact and case-sensitive.
                        if (name.equals(schemas.getString("TABLE_SCHEM"))) { //NON-NLS
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        throw new IllegalArgumentException("Schema does not exist: " + name);
                    }
                }
            } else {
                // Without details, one row decides the leaf flag; the schema's existence is not
                // checked.
                m_leaf = !tables.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            DbUtils.closeQuietly(tables);
            DbUtils.closeQuietly(schemas);
        }
    }

    /**
     * @see IConnectionBrowserNode#getPath()
     */
    public String getPath() {
        return m_path;
    }

    /**
     * @see IConnectionBrowserNode#getType()
     */
    public String getType() {
        return JDBCConnectionBrowser.SCHEMA_TYPE;
    }

    /**
     * @see IConnectionBrowserNode#isLeaf()
     */
    public boolean isLeaf() {
        return m_leaf;
    }

    /**
     * @see IConnectionBrowserNode#getChildren()
     */
    public List<IConnectionBrowserNode> getChildren() {
        return m_children;
    }

    /**
     * @see IConnectionBrowserNode#collectDetails(Map)
     */
    public void collectDetails(Map<String, Object> container) {
        // no details for schema
    }
}
