package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * A connection browser node for the root of a JDBC database. Children will be schemas, catalogs or tables, depending on
 * database capabilities.
 * 
 */
public class JDBCConnectionBrowserDatabaseNode implements IConnectionBrowserNode {
    private final String m_path;
    private final List<IConnectionBrowserNode> m_children;
    private final boolean m_leaf;

    /**
     * Create a browser node for the given database. It is a leaf only if it has no children. Each node does not contain details
     * of itself, just children and whether it is a leaf.
     * 
     * @param connection Connection to query database under
     * @param supportsCatalogs If catalog objects are supported and schemas are not, then children are catalogs
     * @param supportsSchemas If schema objects are supported, then children are schemas
     * @param includeDetails If true, the children are listed; otherwise only whether this node is a leaf is determined.
     * If supportsSchemas and supportsCatalogs are both false, then children are tables.
     */
    public JDBCConnectionBrowserDatabaseNode(Connection connection, boolean supportsCatalogs, boolean supportsSchemas,
            boolean includeDetails) {
        // The root node always has the empty path, matching an empty browse path.
        m_path = "";
        ResultSet resultSet = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String childNameColumn;
            // The order here must match JDBCConnectionBrowser.browse: schemas before catalogs
            // before tables, so that child paths resolve when browsed again.
            if (supportsSchemas) {
                resultSet = metaData.getSchemas();
                childNameColumn = "TABLE_SCHEM"; //NON-NLS
            } else if (supportsCatalogs) {
                resultSet = metaData.getCatalogs();
                childNameColumn = "TABLE_CAT"; //NON-NLS
            } else {
                // With neither schemas nor catalogs, all tables in the database are listed
                // directly.
                resultSet = metaData.getTables(null, null, null, null);
                childNameColumn = "TABLE_NAME"; //NON-NLS
            }
            if (includeDetails) {
                m_children = new ArrayList<IConnectionBrowserNode>();
                while (resultSet.next()) {
                    String childName = resultSet.getString(childNameColumn);
                    if (supportsSchemas) {
                        // Child nodes are built without details, so each one runs one more
                        // metadata query to set its leaf flag. A root with many schemas or
                        // catalogs costs one query per child.
                        m_children.add(new JDBCConnectionBrowserSchemaNode(childName, connection, false));
                    } else if (supportsCatalogs) {
                        m_children.add(new JDBCConnectionBrowserCatalogNode(childName, connection, false));
                    } else {
                        // Table children carry just the table name as their path, which browse
                        // resolves as a one-part path when neither schemas nor catalogs are
                        // supported.
                        m_children.add(new SimpleConnectionBrowserNode(childName, JDBCConnectionBrowser.TABLE_TYPE, true));
                    }
                }
                m_leaf = m_children.isEmpty();
            } else {
                // Without details the children list is empty and immutable; only the leaf flag is
                // computed.
                m_children = Collections.emptyList();
                m_leaf = !resultSet.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            DbUtils.closeQuietly(resultSet);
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
        return JDBCConnectionBrowser.DATABASE_TYPE;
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
        // no details for database
    }
}
