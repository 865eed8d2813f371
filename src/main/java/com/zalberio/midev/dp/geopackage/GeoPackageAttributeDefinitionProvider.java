/*
 * Builds attribute definitions for a named GeoPackage table by first enriching the caller's column
 * hints and then delegating to the generic JDBC AttributeDefinitionProvider. Geometry columns are
 * read from gpkg_geometry_columns, and each one gets a hint typed as a feature geometry with a
 * coordinate system and extents. Columns whose declared data type ends in identity are made
 * read-only. The hint list is changed in place, so the generic provider sees the added and updated
 * hints. The class is a stateless singleton reached through getInstance.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.geopackage.exception.CoordSysNotFoundException;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageDataAccessException;
import com.zalberio.midev.dp.geopackage.exception.InvalidCoordSysException;
import com.zalberio.midev.dp.jdbc.AttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.metadata.Metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Generates IAttributeDefinitions for table in a geo package.
 */
final class GeoPackageAttributeDefinitionProvider implements IAttributeDefinitionProvider
{
   private static final Logger LOG = Logger.getInstance(GeoPackageAttributeDefinitionProvider.class);

   private static final GeoPackageAttributeDefinitionProvider INSTANCE = new GeoPackageAttributeDefinitionProvider();

   private GeoPackageAttributeDefinitionProvider()
   {
   }

   static GeoPackageAttributeDefinitionProvider getInstance()
   {
      return INSTANCE;
   }

   public AttributeDefinitionCollection create(final IJDBCTableDefinition tableDefinition, final Connection connection,
                                               final List<ColumnHint> columnHints, final List<JDBCIndex> indices,
                                               final IAttributeValueHandlerFactory attributeValueHandlerFactory,
                                               final boolean isReadOnly)
   {
      // Only named tables are accepted, because the geometry lookup needs the entity description
      // of a JDBCNamedTableDefinition; any other definition raises IllegalStateException.
      if (!(tableDefinition instanceof JDBCNamedTableDefinition))
      {
         throw new IllegalStateException();
      }
      JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
      // Spatial hints are added before the identity pass and before delegation, so geometry
      // columns that were missing from the list exist when the generic provider builds the
      // definitions.
      updateColumnHintsWithSpatialInfo(columnHints, connection, namedTableDefinition, isReadOnly);
      updateReadOnlyForIdentityColumn(columnHints);
      return AttributeDefinitionProvider.getInstance().create(namedTableDefinition, connection, columnHints, indices,
                                                              attributeValueHandlerFactory, isReadOnly);
   }

   /**
    * Marks a hint read-only when its columnDataType metadata ends with identity, compared
    * case-insensitively, so INTEGER IDENTITY matches. Hints without that metadata are left as they
    * are.
    */
   private void updateReadOnlyForIdentityColumn(final List<ColumnHint> columnHints)
   {
      for (ColumnHint columnHint : columnHints)
      {
         Metadata dataType = columnHint.getMetadata().get("columnDataType");
         if (dataType != null && dataType.getValue().toLowerCase().endsWith("identity"))
         {
            columnHint.setReadOnly(true);
         }
      }
   }

   /**
    * Creates a column hint for the geometry column and attachs a spatial info to it.
    *
    * @param connection
    *       geo package file connection
    * @param namedTableDefinition
    *       table
    * @param columnHints
    *       column hints loaded from table
    * @param isReadOnly
    *       if data source is read only
    */
   static void updateColumnHintsWithSpatialInfo(final List<ColumnHint> columnHints, final Connection connection,
                                                final JDBCNamedTableDefinition namedTableDefinition, final boolean isReadOnly)
   {
      DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
      // This entity name is matched against table_name in gpkg_geometry_columns below, with each
      // single quote doubled so the name stays one SQL string literal.
      String tableName = entityDescription.getEntityName();

      // fetch the geometry column and srid stored in a geo package
      ResultSet resultSet = JDBCUtilities.executeSelect(connection,
                                                        "SELECT column_name, srs_id FROM gpkg_geometry_columns WHERE table_name='"
                                                           + tableName.replace("'", "''") + "'", null, false);
      try
      {
         // Each row is one registered geometry column of the table; when there are no rows, the
         // hints are left untouched.
         while (resultSet.next())
         {
            String columnName = resultSet.getString("column_name");
            int table_srid = resultSet.getInt("srs_id");

            // A missing RTree index only produces a warning, and the column is still set up. The
            // sqlite JDBC prefix is cut from the connection URL so the log shows a file path:
            // jdbc:sqlite:/data/a.gpkg becomes /data/a.gpkg.
            boolean isIndexed = GeoPackageUtilities.hasRTreeIndex(connection, tableName, columnName);
            if (!isIndexed)
            {
               String path = connection.getMetaData().getURL();
               if (path != null && path.startsWith("jdbc:sqlite:"))
               {
                  path = path.substring("jdbc:sqlite:".length());
               }
               LOG.warn("GeoPackage table '" + tableName + "' in " + path + " has no RTree index on geometry column '" + columnName
                           + "'; operations may perform slowly.");
            }

            // create new column hint
            ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, columnName);
            // A column with no existing hint gets a new one that is nullable and is read-only
            // exactly when the data source is. An existing hint keeps its own flags.
            if (columnHint == null)
            {
               columnHint = new ColumnHint(columnName);
               columnHints.add(columnHint);
               columnHint.setNullable(true);
               columnHint.setReadOnly(isReadOnly);
            }
            // The type is set to geometry whether the hint was found or newly created.
            columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);

            SpatialInfo spatialInfo = columnHint.getSpatialInfo();
            // Without a supplied SpatialInfo, the coordinate system comes from srs_id. The
            // GeoPackage reserved ids 0 (undefined geographic) and -1 (undefined Cartesian), and
            // any other non-positive value, cannot be resolved and raise
            // CoordSysNotFoundException.
            if (spatialInfo == null)
            {
               if (table_srid <= 0)
               {
                  throw new CoordSysNotFoundException();
               }
               CoordSys coordSys = JdbcDataAccessUtilities.findSRS(table_srid);
               spatialInfo = SpatialInfo.create(coordSys);
            }
            else
            {
               // A supplied SpatialInfo is kept but must fit the reserved ids. With srs_id 0 it
               // may be neither engineering nor projected, and with -1 it must be projected and
               // not engineering; otherwise InvalidCoordSysException is thrown. For any other
               // srs_id the supplied system is not compared with the stored one.
               CoordSys coordSys = spatialInfo.getCoordSys();
               if (table_srid == 0)
               {
                  if (CoordSysUtilities.isEngineering(coordSys) || CoordSysUtilities.isProjected(coordSys))
                  {
                     throw new InvalidCoordSysException(coordSys);
                  }
               }
               else if (table_srid == -1)
               {
                  if (CoordSysUtilities.isEngineering(coordSys) || !CoordSysUtilities.isProjected(coordSys))
                  {
                     throw new InvalidCoordSysException(coordSys);
                  }
               }
            }

            columnHint.setSpatialInfo(spatialInfo);

            // Extents are computed only when the hint has none, using the schema resolved from the
            // entity namespace and the SpatialInfo chosen above.
            if (columnHint.getExtents() == null)
            {
               String schema = JDBCUtilities.getSchema(entityDescription.getNamespace(), connection);
               Envelope envelope = GeoPackageExtentsProvider.getInstance().getExtents(schema, tableName, columnName, spatialInfo,
                                                                                      connection);
               columnHint.setExtents(envelope);
            }
         }
      }
      catch (SQLException ex)
      {
         // SQL errors are logged and rethrown as the unchecked GeoPackageDataAccessException, and
         // the finally block closes the result set on both paths.
         LOG.error(ex);
         throw new GeoPackageDataAccessException(ex.getMessage(), ex);
      }
      finally
      {
         DbUtils.closeQuietly(resultSet);
      }
   }

}
