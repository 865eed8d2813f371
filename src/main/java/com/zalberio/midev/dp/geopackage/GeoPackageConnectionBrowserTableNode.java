/*
 * Represents one table inside a GeoPackage file in the connection browser. It is always a leaf,
 * always reports supportsVolatility, and rebuilds its path from the package path and the table
 * name. When details are requested, the table is opened at construction and wrapped as a potential
 * data source table; otherwise that value stays null.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource;
import com.zalberio.midev.data.PotentialDataSourceTable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeoPackageConnectionBrowserTableNode implements IConnectionBrowserNodeWithDataSource
{
   private final String m_path;

   private final String m_table;

   private PotentialDataSourceTable m_potentialDataSourceTable = null;

   public GeoPackageConnectionBrowserTableNode(final String table, final String path, final File connectionFile,
                                               final boolean includeDetails)
   {
      m_path = path;
      m_table = table;

      if (includeDetails)
      {
         m_potentialDataSourceTable = new PotentialDataSourceTable(GeoPackageDataProvider.getInstance()
                                                                                         .openTable(connectionFile, path, null, table));
      }
   }

   /**
    * Joins the package path and the table with a slash, as the package node does for its children:
    * data/roads.gpkg and rivers give data/roads.gpkg/rivers.
    */
   public String getPath()
   {
      return m_path + "/" + m_table;
   }

   public String getType()
   {
      return GeoPackageConnectionBrowser.GEOPACKAGE_TABLE_TYPE;
   }

   public boolean isLeaf()
   {
      return true;
   }

   public List<IConnectionBrowserNode> getChildren()
   {
      return Collections.emptyList();
   }

   public void collectDetails(final Map<String, Object> container)
   {
      container.put("supportsVolatility", true);
   }

   public PotentialDataSourceTable getPotentialDataSourceTable()
   {
      return m_potentialDataSourceTable;
   }

}
