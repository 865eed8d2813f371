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
 * A connection browser node for a JDBC catalog. Children are the tables in the catalog.
 * 
 */
public class JDBCConnectionBrowserCatalogNode implements IConnectionBrowserNode {
    private final String m_path;
    private final List<IConnectionBrowserNode> m_children;
    private final boolean m_leaf;

    /**
     * Create a browser node for a JDBC catalog. This is a leaf only if the given catalog contains no tables. Used when catalogs
     * are supported but schemas are not.
     * 
     * @param name Name of the catalog
     * @param connection Connection to query database under
     * @param includeDetails If true, list the tables of the catalog as children and check that the catalog exists
     */
    public JDBCConnectionBrowserCatalogNode(String name, Connection connection, boolean includeDetails) {
        // The path is the bare catalog name; child table paths are "catalog/table".
        m_path = name;
        m_children = new ArrayList<IConnectionBrowserNode>();
        ResultSet tables = null;
        ResultSet catalogs = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Only the catalog is restricted here; the null schema and table patterns match every
            // table in it.
            tables = metaData.getTables(name, null, null, null);
            if (includeDetails) {
                while (tables.next()) {
                    String childName = tables.getString("TABLE_NAME"); //NON-NLS
                    String childPath = name + '/' + childName;
                    m_children.add(new SimpleConnectionBrowserNode(childPath, JDBCConnectionBrowser.TABLE_TYPE, true));
                }
                // With details, the leaf flag comes from the number of tables listed.
                m_leaf = m_children.isEmpty();
                // An empty table list is ambiguous: the catalog is either empty or does not exist.
                // The catalog list is scanned to tell the two apart, and a missing catalog is
                // rejected.
                if (m_children.isEmpty()) {
                    boolean exists = false;
                    catalogs = metaData.getCatalogs();
                    while (catalogs.next()) {
                        // The name match is exact and case-sensitive, so a catalog stored in a
                        // different case is reported as missing.
                        if (name.equals(catalogs.getString("TABLE_CAT"))) { //NON-NLS
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        throw new IllegalArgumentException("Catalog does not exist: " + name);
                    }
                }
            } else {
                // Without details, only the first row is read, which is enough to decide the leaf
                // flag; no existence check is made and the child list stays empty.
                m_leaf = !tables.next();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            DbUtils.closeQuietly(tables);
            DbUtils.closeQuietly(catalogs);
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
        return JDBCConnectionBrowser.CATALOG_TYPE;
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
        // no details for catalog
    }
}
