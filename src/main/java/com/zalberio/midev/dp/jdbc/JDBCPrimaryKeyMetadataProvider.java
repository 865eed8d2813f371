/*
 * Reads a table's primary key from JDBC database metadata and turns it into PrimaryKeyMetadata
 * built from the table's own attribute definitions. Key columns come from
 * DatabaseMetaData.getPrimaryKeys, are matched by name to the supplied definitions and are ordered
 * by their KEY_SEQ position. A table with no reported key, or a driver that does not support the
 * call, yields PrimaryKeyMetadata.NONE.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Initializes the {@link PrimaryKeyMetadata} for a JDBC table.
 */
public final class JDBCPrimaryKeyMetadataProvider implements IPrimaryKeyMetadataProvider
  {
    @Override
    public PrimaryKeyMetadata create(Connection connection, JDBCNamedTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions,
                                     List<JDBCIndex> indices)
      {
        DatabaseMetaData metaData;

        // Failures here are rethrown unchecked because create declares no checked exceptions.
        try
          {
            metaData = connection.getMetaData();
          }
        catch (SQLException e)
          {
            throw new RuntimeException(e);
          }

        final DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
        final DataSourceNamespace namespace = entityDescription.getNamespace();
        final String catalog = namespace.getCatalog();
        final String schema = namespace.getSchema();
        final String tableName = entityDescription.getEntityName();

        // Keyed by KEY_SEQ so the columns come out in key order: JDBC lists getPrimaryKeys rows by
        // column name, so for a key declared (b, a) the rows arrive as a(2) then b(1) and the map
        // yields [b, a]. A repeated KEY_SEQ replaces the earlier column.
        TreeMap<Integer, IAttributeDefinition> primaryKeyColumns = new TreeMap<>();


        try (ResultSet rs = metaData.getPrimaryKeys(catalog, schema, tableName))
          {
            // An empty result means the table has no primary key, and control drops through to
            // NONE at the end.
            if (rs.next())
              {
                do
                  {
                    final String column_name = rs.getString("COLUMN_NAME");
                    final IAttributeDefinition attributeDefinition = attributeDefinitions.get(column_name);
                    if (attributeDefinition == null)
                      {
                        throw new IllegalStateException("Primary key column does not exist in the table: " + column_name);
                      }
                    final int key_seq = rs.getShort("KEY_SEQ");
                    primaryKeyColumns.put(key_seq, attributeDefinition);
                  }
                while (rs.next());
                final List<IAttributeDefinition> defs = new ArrayList<>(primaryKeyColumns.size());

                for (Map.Entry<Integer, IAttributeDefinition> entry : primaryKeyColumns.entrySet())
                  {
                    defs.add(entry.getValue());
                  }
                return PrimaryKeyMetadata.create(KeyType.EXPLICIT, defs);
              }
          }
        //this could be valid for some data sources
        catch (SQLFeatureNotSupportedException ex)
          {
          }
        catch (SQLException ex)
          {
            // SQLFeatureNotSupportedException extends SQLException, so it has to be caught in the
            // earlier clause to be tolerated; every other failure is rethrown unchecked.
            throw new RuntimeException(ex);
          }
        return PrimaryKeyMetadata.NONE;
      }
  }
