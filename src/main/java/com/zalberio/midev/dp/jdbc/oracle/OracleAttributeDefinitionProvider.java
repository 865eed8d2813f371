/*
 * Produces attribute definitions for a named Oracle table by first enriching the column hints with
 * spatial details and then delegating to the shared AttributeDefinitionProvider. create resolves
 * the schema, copies the hints and calls updateColumnHintsWithSpatialInfo. That method reads
 * ALL_SDO_GEOM_METADATA, marks each listed column as geometry and fills in its coordinate system.
 * It also validates the SRID, records it under TABLE_SRID and fetches extents when the hint has
 * none. The syntax support, product version and logger are used only to build the extents
 * provider.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Factory to handle Oracle-specific requirements for generating 
 * attribute definitions and metadata.
 *
 */
public final class OracleAttributeDefinitionProvider implements IAttributeDefinitionProvider
{
   /**
    * Metadata key on a column hint that holds the SRID read from ALL_SDO_GEOM_METADATA as a
    * string, or null when that SRID is 0.
    */
   public static final String TABLE_SRID = "TABLE_SRID";

   private final ISyntaxSupport m_syntaxSupport;
   private final int m_productVersion;
   private final Logger m_log;

   public OracleAttributeDefinitionProvider(ISyntaxSupport syntaxSupport, int productVersion, Logger log)
   {
      m_syntaxSupport = syntaxSupport;
      m_productVersion = productVersion;
      m_log = log;
   }

   public AttributeDefinitionCollection create(IJDBCTableDefinition tableDefinition, Connection connection, List<ColumnHint> columnHints, List<JDBCIndex> indices, IAttributeValueHandlerFactory attributeValueHandlerFactory, boolean isReadOnly)
   {
      // Only named tables are accepted because the lookup needs a schema and a table name; any
      // other definition gives IllegalStateException.
      if (!(tableDefinition instanceof JDBCNamedTableDefinition))
      {
         throw new IllegalStateException();
      }

      JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition)tableDefinition;
      
      // copy to keep immutable
      columnHints = new ArrayList<ColumnHint>(columnHints);
      
      DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
      
      String schema = getSchema(entityDescription.getNamespace(), connection);
      String tableName = entityDescription.getEntityName();
      
      updateColumnHintsWithSpatialInfo(columnHints, connection, tableName, schema);
      return AttributeDefinitionProvider.getInstance().create(namedTableDefinition, connection, columnHints, indices, attributeValueHandlerFactory, isReadOnly);
   }

   /**
    * The namespace's schema is used if it has one; when the namespace or its schema is null, the
    * connection's current schema is used instead. An SQLException is wrapped together with the
    * schema read so far, which is null unless the namespace supplied one.
    */
   private String getSchema(DataSourceNamespace  namespace, Connection connection)
   {
      String schema = null;
      try
      {
         if (namespace == null)
         {
            return connection.getSchema();
         }
         schema = namespace.getSchema();
         return schema == null ? connection.getSchema() : schema;
      }
      catch (SQLException e)
      {
          throw new JDBCDataProviderRuntimeException(schema , e);
      }
   }

   /**
    * Package-private. The list passed in is changed in place, and a hint is appended for each
    * geometry column that has none yet.
    */
   void updateColumnHintsWithSpatialInfo(List<ColumnHint> columnHints, final Connection connection, final String tableName, final String schema)
   {
      // Schema and table are inserted as literals with single quotes doubled, so O'HARA becomes
      // O''HARA. The comparison is exact, so letter case must match the names stored in the view.
      final String query = "select COLUMN_NAME, SRID from ALL_SDO_GEOM_METADATA where OWNER = '" + escapeLiteral(schema) + "' AND TABLE_NAME = '" + escapeLiteral(tableName) + "'";
      ResultSet resultSet = JDBCUtilities.executeSelect(connection, query, null, false);
      try
      {
         while (resultSet.next())
         {
            String columnName = resultSet.getString(1);
            ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, columnName);
            if (columnHint == null)
            {
               columnHint = new ColumnHint(columnName);
               columnHints.add(columnHint);
            }
            // Every column listed in the view becomes a geometry attribute, whatever type its hint
            // had before.
            columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);

            final int tableSrid = resultSet.getInt(2); // official SRID as entered in ALL_SDO_GEOM_METADATA
            
            // update CoordSys
            SpatialInfo spatialInfo = columnHint.getSpatialInfo();
            // A coordinate system already on the hint is kept; only a hint without spatial info
            // gets one looked up from the table SRID.
            final CoordSys coordSys;
            if (spatialInfo == null)
            {
               coordSys = OracleUtilities.findCoordSys(tableSrid);
               columnHint.setSpatialInfo(SpatialInfo.create(coordSys));
            }
            else
            {
               coordSys = spatialInfo.getCoordSys();
            }
            
            // validate SRID
            OracleSRIDValidator.validate(tableSrid, connection, coordSys);
            
            // update metadata
            final String srid = tableSrid != 0 ? Integer.toString(tableSrid) : null;
            // Example: SRID 8307 is stored as "8307". SRID 0, which getInt also returns for SQL
            // NULL, is stored as null.
            columnHint.getMetadata().put(TABLE_SRID, srid);

            // Extents are computed only when the hint has none, by a provider built for the table
            // SRID.
            if (columnHint.getExtents() == null)
            {
               IExtentsProvider extentsProvider = new OracleExtentsProvider(m_syntaxSupport, m_productVersion, m_log, tableSrid);
               Envelope extents = extentsProvider.getExtents(schema, tableName, columnHint.getName(), columnHint.getSpatialInfo(), connection);
               columnHint.setExtents(extents);
            }
         }
      }
      catch (SQLException e)
      {
         // SQL errors while reading rows are rethrown unchecked; the finally block still closes
         // the result set.
         throw new RuntimeException(e);
      }
      finally
      {
         DbUtils.closeQuietly(resultSet);
      }
   }

   // doubles single quotes so the value stays inside an SQL string literal
   private static String escapeLiteral(String value)
   {
      return value == null ? null : value.replace("'", "''");
   }
}
