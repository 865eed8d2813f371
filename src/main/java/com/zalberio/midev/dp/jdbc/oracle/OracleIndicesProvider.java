/*
 * Reads the index definitions of one Oracle table from the ALL_INDEXES and ALL_IND_COLUMNS
 * dictionary views. A single shared instance turns the table reference into a schema condition and
 * a table-name condition, then runs one query. It groups the returned rows per index name into
 * IndexInfo objects, then converts them into JDBCIndex objects. SQL failures surface as
 * MapInfoRuntimeException.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.jdbc.IIndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.ColumnInfo;
import com.zalberio.midev.dp.jdbc.utils.IndexInfo;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns the indices defined for the table.
 */
final class OracleIndicesProvider implements IIndicesProvider{
	
	/**
	 * The class keeps no state, so one eager instance serves every caller.
	 */
	private static final OracleIndicesProvider INSTANCE = new OracleIndicesProvider();

    static OracleIndicesProvider getInstance() {
        return INSTANCE;
    }
    
    private OracleIndicesProvider() {
    }

    public List<JDBCIndex> create(Connection connection, JDBCNamedTableDefinition tableDefinition) throws SQLException {
        DataSourceEntityDescription tableRef = tableDefinition.getEntityDescription();
        return getTableIndices(connection, tableRef);
    }

    private static List<JDBCIndex> getTableIndices(Connection connection,
            DataSourceEntityDescription entity) {
            ArgumentValidator.assertNotNullReference("connection", connection);
            ArgumentValidator.assertNotNullReference("table", entity);
            JdbcDataAccessUtilities.assertTable(entity);
            
            // MDSYS_NAMESPACE is passed as the fallback when resolving namespace and schema for
            // the entity.
            DataSourceNamespace namespace = JdbcDataAccessUtilities.getNamespace(entity, OracleUtilities.MDSYS_NAMESPACE);

            String schema = JdbcDataAccessUtilities.getSchema(namespace, OracleUtilities.MDSYS_NAMESPACE);
            String schema_phrase;
            if (StringUtils.isEmpty(schema))
            {            	
            	schema_phrase = "ai.TABLE_OWNER = SYS_CONTEXT('USERENV','CURRENT_SCHEMA') ";
            }
            else
            {
                // escape single quotes for the SQL string literal
                schema_phrase = "ai.TABLE_OWNER = '"+StringUtils.replace(schema, "'", "''")+"' ";
            }
            
            // The join on index name, owner and table name yields one row per indexed column, so
            // an index over two columns produces two rows.
            String query = 
            	"select ai.UNIQUENESS, ai.INDEX_NAME, aic.COLUMN_POSITION, aic.COLUMN_NAME " +
    			"from ALL_INDEXES ai, ALL_IND_COLUMNS aic " + 
    			"where ai.INDEX_NAME = aic.INDEX_NAME and ai.TABLE_OWNER = aic.TABLE_OWNER " + 
    			"and ai.TABLE_NAME = aic.TABLE_NAME " + 
    			"and "+schema_phrase +
    			"and ai.TABLE_NAME = '"+StringUtils.replace(entity.getEntityName(), "'", "''")+"' ";

            // Try-with-resources closes the result set even when reading a row fails.
            try (ResultSet rs = JDBCUtilities.executeSelect(connection, query.toString(), null, false)) {
			    /**
			     * Map of indexName->indexInfo, used to collect indices information.
			     */
			Map<String, IndexInfo> indexInfoMap = new HashMap<String, IndexInfo>();
			
			// Example: rows (UNIQUE, PK_T, 1, ID) and (UNIQUE, PK_T, 2, CODE) collapse into one
			// unique IndexInfo PK_T with columns ID at 1 and CODE at 2.
			while (rs.next())
			{
				// Oracle reports UNIQUENESS as UNIQUE or NONUNIQUE; only the exact UNIQUE value
				// sets the flag.
				boolean unique = rs.getString(1).equals("UNIQUE");
				String indexName = rs.getString(2);
				short ordinalPosition = rs.getShort(3);
				String columnName = rs.getString(4);
				
				IndexInfo indexInfo = indexInfoMap.get(indexName);
				// The first row seen for an index name creates its IndexInfo and fixes its
				// uniqueness; later rows only add columns.
				if (indexInfo == null)
				{
					indexInfo = new IndexInfo(indexName, unique);
					indexInfoMap.put(indexName, indexInfo);
				}
				
				indexInfo.getColumnInfoList().add(new ColumnInfo(columnName, ordinalPosition));
			}
			// The map is a HashMap, so the order in which indices are handed over is not tied to
			// query order.
			return JdbcDataAccessUtilities.createJDBCIndexList(indexInfoMap);
        } catch (SQLException e) {
          throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }
}
