package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.IPrimaryKeyMetadataProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SQLitePrimaryKeyProvider
        implements IPrimaryKeyMetadataProvider {

    public PrimaryKeyMetadata create(Connection connection, JDBCNamedTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, List<JDBCIndex> indices) {
        DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
        String tableName = entityDescription.getEntityName();
        // Embedded double quotes are doubled so the name stays one quoted identifier: my"t becomes
        // "my""t".
        String query = "PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\");";
        try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, query)) {
            // "pk" is 0 for non-key columns, otherwise the 1-based position within the primary key
            Map<Integer, IAttributeDefinition> primaryKeyColumns = new HashMap<>(1);
            while (resultSet.next()) {
                String pk = resultSet.getString("pk");
                // The value is compared as text, so only the exact string 0 marks a non-key
                // column.
                if (!pk.equals("0")) {
                    String columnName = resultSet.getString("name");
                    IAttributeDefinition attributeDefinition = attributeDefinitions.get(columnName);
                    // Positions are stored zero-based: with a pk of 2 on b and 1 on a, the map
                    // becomes {0: a, 1: b}.
                    primaryKeyColumns.put(Integer.valueOf(pk) - 1, attributeDefinition);
                }
            }
            if (primaryKeyColumns.isEmpty()) {
                return PrimaryKeyMetadata.NONE;
            }
            List<IAttributeDefinition> orderedPrimaryKeyDefinitions = new ArrayList<>(primaryKeyColumns.size());
            // Reading keys 0 to size-1 restores key order whatever order the rows arrived in,
            // giving [a, b] in the example above.
            for (int i = 0, len = primaryKeyColumns.size(); i < len; i++) {
                orderedPrimaryKeyDefinitions.add(primaryKeyColumns.get(i));
            }
            return PrimaryKeyMetadata.create(KeyType.EXPLICIT, orderedPrimaryKeyDefinitions);
        } catch (SQLException sqlException) {
            // SQL failures are wrapped unchecked.
            throw new RuntimeException(sqlException);
        }
    }
}
