package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.IIndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.ColumnInfo;
import com.zalberio.midev.dp.jdbc.utils.IndexInfo;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Provides a list of {@link JDBCIndex} on a geopackage table
 *
 */
final class GeoPackageIndicesProvider implements IIndicesProvider {
    /**
     * Shared stateless instance; create keeps all state in locals, so one instance can serve every
     * table.
     */
    private static final GeoPackageIndicesProvider INSTANCE = new GeoPackageIndicesProvider();
    private static final String INDEX_NAME_FOR_SYSTEM_PK = "system_pk";

    static GeoPackageIndicesProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public List<JDBCIndex> create(Connection connection, JDBCNamedTableDefinition tableDefinition) {
        //indexInfoMap stores all existing Indices
        Map<String, IndexInfo> indexInfoMap = new HashMap<String, IndexInfo>();

        String tblName = tableDefinition.getName();

        //1. We need list of all existing indexes
        ResultSet rs = null;
        try {
            try {
                rs = JDBCUtilities.executeSelect(connection,"pragma index_list('"+tblName.replace("'", "''")+"');", null, false);
                while (rs.next()) {
                    String indexName = rs.getString("name");
                    boolean unique = rs.getBoolean("unique");
                    // Only the first row seen for a name is kept; a repeated index name does not
                    // replace the existing entry.
                    IndexInfo indexInfo = indexInfoMap.get(indexName);
                    if (indexInfo == null) {
                        indexInfo = new IndexInfo(indexName, unique);
                        indexInfoMap.put(indexName, indexInfo);
                    }
                }
            } finally {
                DbUtils.closeQuietly(rs);
            }

            //2. For each existing Index, update list of its columns
            for(Map.Entry<String, IndexInfo> indexEntry: indexInfoMap.entrySet()) {
                IndexInfo indexInfo = indexEntry.getValue();
                try {
                    rs = JDBCUtilities.executeSelect(connection,"pragma index_info('"+indexInfo.getName().replace("'", "''")+"');", null, false);
                    while (rs.next()) {
                        String columnName = rs.getString("name");
                        // seqno is the column's position inside the index, so multi-column indexes
                        // keep their column order.
                        int ordinalPosition = rs.getInt("seqno") + 1;
                        indexInfo.getColumnInfoList().add(new ColumnInfo(columnName, ordinalPosition));
                    }
                } finally {
                    DbUtils.closeQuietly(rs);
                }
            }

            //3. Geopackage stores primary key as flag "pk" on table_info.
            // If index_list function did not find any Index based on this PK, then we need to add one
            IndexInfo indexInfo = new IndexInfo(INDEX_NAME_FOR_SYSTEM_PK, true);
            // A column with pk > 0 is part of the primary key, and the pk value is its 1-based
            // position in that key; 0 means not in the key.
            boolean tableHasPrimaryKey = false;
            try {
                rs = JDBCUtilities.executeSelect(connection, "pragma table_info('"+tblName.replace("'", "''")+"');",null, false);
                while (rs.next()) {
                    int ordinalPosition = rs.getInt("pk");
                    if(ordinalPosition > 0){
                        tableHasPrimaryKey = true;
                        String columnName = rs.getString("name");
                        indexInfo.getColumnInfoList().add(new ColumnInfo(columnName, ordinalPosition));
                    }
                }
            } finally {
                DbUtils.closeQuietly(rs);
            }
            // The synthetic system_pk index is added only when no listed index has exactly the
            // same column list, so a key backed by an autoindex is not reported twice.
            if(tableHasPrimaryKey && !keyExists(indexInfo,indexInfoMap.values())){
                indexInfoMap.put(INDEX_NAME_FOR_SYSTEM_PK,indexInfo);
            }
        } catch (SQLException ex) {
            // SQL failures propagate as runtime exceptions, but any other runtime failure yields
            // an empty index list instead.
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            return Collections.<JDBCIndex> emptyList();
        }

        return JdbcDataAccessUtilities.createJDBCIndexList(indexInfoMap);
    }

    private boolean keyExists(IndexInfo indexInfo, Collection<IndexInfo> existingKeys){
        for (IndexInfo existingKey: existingKeys) {
            // Comparison relies on List.equals over ColumnInfo in position order, so the same
            // columns in a different order do not count as a match. Set.equals cannot be used:
            // the sets' comparator never returns 0, so their contains finds nothing.
            if (new ArrayList<ColumnInfo>(indexInfo.getColumnInfoList()).equals(new ArrayList<ColumnInfo>(existingKey.getColumnInfoList()))) {
                return true;
            }
        }
        return false;
    }
}
