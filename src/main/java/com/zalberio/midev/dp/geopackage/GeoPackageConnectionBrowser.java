package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserFactory;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class GeoPackageConnectionBrowser implements IConnectionBrowser
{
   /**
    * Connector will handle geopackage files.
    */
   public static final String GEOPACKAGE_FILE_TYPE = "geopackage_file";

   /**
    * Connector will handle geopackage tables.
    */
   public static final String GEOPACKAGE_TABLE_TYPE = "geopackage";

   public boolean supports(final IConnection connection, final String path)
   {
      IDataSourceDefinition definition = connection.getDataSourceDefinition();
      if (!(definition instanceof FileDataSourceDefinition))
      {
         return false;
      }
      FileDataSourceDefinition fileDataSourceDefinition = (FileDataSourceDefinition) connection.getDataSourceDefinition();
      File directory = fileDataSourceDefinition.getConnectionDefinition().getDirectory();

      // For a table path such as data/roads.gpkg/rivers, the full path does not exist, so its
      // parent data/roads.gpkg is tested instead. The extension check ignores case, so .GPKG also
      // matches.
      File file = new File(directory, path);
      if (!file.exists())
      {
         file = file.getParentFile();
      }
      return file.isFile() && FilenameUtils.getExtension(file.getName()).toLowerCase().equals("gpkg");
   }

   public IConnectionBrowserNode browse(final IConnection connection, final String path, final boolean includeDetails)
   {
      File directory = ((FileDataSourceDefinition) connection.getDataSourceDefinition()).getConnectionDefinition().getDirectory();

      File file = new File(directory, path);

      // An existing path is the package itself. Otherwise the last segment is the table name and
      // the rest is the package path, the same form the package node uses for its children.
      if (file.exists())
      {
         return new GeoPackageConnectionBrowserPackageNode(path, directory, includeDetails);
      }
      else
      {
         File tablePath = new File(path);
         return new GeoPackageConnectionBrowserTableNode(tablePath.getName(), tablePath.getParentFile().getPath(), directory,
                                                         includeDetails);
      }
   }

   public static class Factory implements IConnectionBrowserFactory
   {
      public IConnectionBrowser create(final IConnectionBrowser childBrowser)
      {
         return new GeoPackageConnectionBrowser();
      }

   }
}
