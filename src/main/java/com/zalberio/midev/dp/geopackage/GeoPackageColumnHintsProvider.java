/*
 * Produces the column hints for a named GeoPackage table by reading the table's columns and
 * merging in the hints already held by its table definition. Any other kind of table definition
 * yields an empty list. The class is a stateless singleton.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IColumnHintsProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

/**
 * Retrieves column hints from a table in a geopackage file
 */
final class GeoPackageColumnHintsProvider implements IColumnHintsProvider
{
   private static final GeoPackageColumnHintsProvider INSTANCE = new GeoPackageColumnHintsProvider();

   private GeoPackageColumnHintsProvider()
   {
   }

   public static GeoPackageColumnHintsProvider getInstance()
   {
      return INSTANCE;
   }


   public List<ColumnHint> create(final Connection connection, final IJDBCTableDefinition tableDefinition)
   {
      if (!(tableDefinition instanceof JDBCNamedTableDefinition))
      {
         // Collections.emptyList is immutable, so a caller cannot add hints to this result.
         return Collections.emptyList();
      }

      JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
      DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
      List<ColumnHint> columnHints = JdbcDataAccessUtilities.createColumnHintsFromTable(connection, entityDescription);

      // Hints stored on the table definition are merged into the list read from the table, and
      // that list is returned.
      JdbcDataAccessUtilities.merge(columnHints, namedTableDefinition.getColumnHints());

      return columnHints;
   }
}
