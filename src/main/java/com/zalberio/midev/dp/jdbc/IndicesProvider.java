package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The singleton provider of indexes for RDBMS tables.
 * 
 * @exclude
 *
 */
public final class IndicesProvider implements IIndicesProvider {
    /**
     * Created eagerly when the class is initialised, so getInstance needs no locking and always
     * returns the same object.
     */
    private static final IndicesProvider INSTANCE = new IndicesProvider();
    
    /**
     * The public accessor method for getting an instance of the singleton.
     * @return An instance of the IndicesProvider singleton
     */
    public static IndicesProvider getInstance() {
        return INSTANCE;
    }
    
    /**
     * Private so the only instance is INSTANCE.
     */
    private IndicesProvider() {
    }

    /* (non-Javadoc)
     * @see com.zalberio.midev.dp.jdbc.IIndicesProvider#create(java.sql.Connection, com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition)
     */
    public List<JDBCIndex> create(Connection connection, JDBCNamedTableDefinition tableDefinition) throws SQLException {
        // Only the entity description of the table definition is used to look up indices; the
        // connection is passed through unchanged.
        DataSourceEntityDescription tableRef = tableDefinition.getEntityDescription();
        return JDBCUtilities.getTableIndices(connection, tableRef);
    }
}
