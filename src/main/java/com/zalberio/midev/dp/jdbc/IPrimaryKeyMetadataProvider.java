package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

/**
 * This interface is the external contract for a type that supports creating metadata about the key columns of an RDBMS table.
 * 
 * @exclude
 *
 */
public interface IPrimaryKeyMetadataProvider {
    /**
     * Creates metadata containing information about the key columns
     * 
     * @param connection The connection
     * @param tableDefinition The JDBC dependent table definition
     * @param attributeDefinitions The attributes of the table
     * @param indices The indices of columns
     */
    PrimaryKeyMetadata create(Connection connection, JDBCNamedTableDefinition tableDefinition,
            AttributeDefinitionCollection attributeDefinitions, List<JDBCIndex> indices);
}
