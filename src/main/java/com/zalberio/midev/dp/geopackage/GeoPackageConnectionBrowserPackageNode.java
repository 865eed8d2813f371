/*
 * Represents a GeoPackage file in the connection browser and, on request, lists its tables as
 * child nodes. The leaf flag and the children are fixed in the constructor. When
 * GeoPackageDataProvider reports the server OS as unsupported, the file is not opened at all.
 * Otherwise the file is opened through the provider's shared data source, either to list
 * gpkg_contents or only to count its rows.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.SimpleConnectionBrowserNode;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Encapsulates the information collected from an geopackage file by GeoPackageConnectionBrowser.
 */
public class GeoPackageConnectionBrowserPackageNode implements IConnectionBrowserNode
{
   private final String m_subPath;

   private final List<IConnectionBrowserNode> m_children;

   /**
    * Set only when the OS is unsupported, and then reported by collectDetails under
    * unsupportedOnServerOs.
    */
   private final boolean m_unsupportedOnServerOs;

   private final boolean m_leaf;

   /**
    * @param subPath
    *       Path of selected node, including connection subPath
    */
   public GeoPackageConnectionBrowserPackageNode(final String subPath, final File connectionFile, final boolean includeChildren)
   {
      m_subPath = subPath;
      if (GeoPackageDataProvider.isUnsupportedOnServerOs())
      {
         m_children = Collections.emptyList();
         m_leaf = true;
         m_unsupportedOnServerOs = true;
      }
      else
      {
         // Every table is listed only when children are requested; otherwise a row count alone
         // decides the leaf flag. An empty gpkg_contents gives a leaf either way.
         if (includeChildren)
         {
            m_children = getDatabaseTables(subPath, connectionFile);
            m_leaf = m_children.size() == 0;
         }
         else
         {
            m_children = Collections.emptyList();
            m_leaf = !hasChildren(subPath, connectionFile);
         }
         m_unsupportedOnServerOs = false;
      }
   }

   public String getPath()
   {
      return m_subPath;
   }

   public String getType()
   {
      return GeoPackageConnectionBrowser.GEOPACKAGE_FILE_TYPE;
   }

   public boolean isLeaf()
   {
      return m_leaf;
   }

   public List<IConnectionBrowserNode> getChildren()
   {
      return m_children;
   }

   public void collectDetails(final Map<String, Object> container)
   {
      if (m_unsupportedOnServerOs)
      {
         container.put("unsupportedOnServerOs", m_unsupportedOnServerOs);
      }
   }

   /**
    * Each row of gpkg_contents becomes a leaf child with the path subPath/table_name, the form
    * GeoPackageConnectionBrowser.browse splits back into package path and table. Any failure is
    * rethrown as a RuntimeException that carries the cause's message.
    */
   private ArrayList<IConnectionBrowserNode> getDatabaseTables(final String subPath, final File connectionFile)
   {
      ArrayList<IConnectionBrowserNode> children = new ArrayList<IConnectionBrowserNode>();
      GeoPackageDataSource dataSource = null;
      Connection connection = null;
      try
      {
         dataSource = GeoPackageDataProvider.getInstance().openDataSource(connectionFile, subPath);
         connection = dataSource.obtainConnection();
         ResultSet resultSet = JDBCUtilities.executeSelect(connection, "SELECT table_name FROM gpkg_contents", null, false);
         while (resultSet.next())
         {
            children.add(new SimpleConnectionBrowserNode(subPath + "/" + resultSet.getString("table_name"),
                                                         GeoPackageConnectionBrowser.GEOPACKAGE_TABLE_TYPE, true));
         }
         return children;
      }
      catch (Exception ex)
      {
         throw new RuntimeException("Failed to get list of tables from geopackage file. " + ex.getMessage(), ex);
      }
      finally
      {
         // Only the connection is closed: the data source is the provider's shared one, which
         // tables opened elsewhere on the same file still use.
         DbUtils.closeQuietly(connection);
      }
   }

   /**
    * Returns whether gpkg_contents has at least one row. If opening or querying the file throws
    * any exception, the node is treated as having children rather than as a leaf.
    */
   private boolean hasChildren(final String subPath, final File connectionFile)
   {
      GeoPackageDataSource dataSource = null;
      Connection connection = null;
      try
      {
         dataSource = GeoPackageDataProvider.getInstance().openDataSource(connectionFile, subPath);
         connection = dataSource.obtainConnection();
         ResultSet resultSet = JDBCUtilities.executeSelect(connection, "SELECT count(*) FROM gpkg_contents", null, false);
         resultSet.next();
         return resultSet.getInt(1) > 0;
      }
      catch (Exception ex)
      {
         return true;
      }
      finally
      {
         DbUtils.closeQuietly(connection);
      }
   }
}
