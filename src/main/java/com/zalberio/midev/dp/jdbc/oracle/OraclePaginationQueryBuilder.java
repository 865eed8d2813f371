package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;

import java.util.Map;

/**
 * Creates the actual SQL statements for applying pagination instructions to oracle query.
 */
@SuppressWarnings("nls")
final class OraclePaginationQueryBuilder {

    static private final String PSEUDO_COLUMN_NAME = "PSEUDO_COLUMN";
    static private final String PSEUDO_TABLE_NAME = "PSEUDO_TABLE";
    
    private OraclePaginationQueryBuilder() {
        // Non-instantiable.
    }
    
    /**
     * The returned SQL nests the query in up to three ROWNUM layers: limit/offset innermost, then
     * page info, then an outer select that restores the caller's column list.
     */
    static SQLFragment<JDBCBoundParameter> buildQuery(
            SQLFragment<JDBCBoundParameter> query, String select, 
            Map<CursorProperties, Object> cursorProperties, Integer limit, 
            Integer offset) {
        
        String outerSelect = null;

        // The SQL for limit and offset can be fused together
        // hence is a single method, whereas the SQL for PageInfo is
        // completely different to that and is applied separately.
        
        // If we have either a limit or an offset, we have to wrap it in another query.
        boolean hasLimitOrOffset = limit != null || offset != null;
        if (hasLimitOrOffset) {
            // The outer layers address columns of a subquery, so table prefixes are removed and
            // aliases used.
            outerSelect = JdbcDataAccessUtilities.stripTableNameAndUseAlias(select);
            query = applyLimitAndOffset(limit, offset, query, outerSelect);
            
        }
        
        // Apply the page info.
        PageInfo pageInfo = PageInfo.getPageInfo(cursorProperties);
        if (pageInfo != null) {
            
            if (outerSelect == null) {
                // Calculate the effective SELECT-clause for the orignal query.  
                outerSelect = JdbcDataAccessUtilities.stripTableNameAndUseAlias(select);
            }
            
            // The bracket opened by the outer wrapper below is closed by this query.
            query = applyPageInfo(outerSelect, query, pageInfo, hasLimitOrOffset);
        }
        
        if (outerSelect != null) {
            
            // A select clause has been identified at some point,
            // so wrap the entire query in an outer query that acts upon the output of the inner query
            // according to the actual select clause that the user gave us.
            // The closing bracket is supplied by the inner query.
            SQLFragment.Builder<JDBCBoundParameter> result = new SQLFragment.Builder<JDBCBoundParameter>();
            // This opens a bracket that is left unclosed here; the wrapping query already appended
            // the matching "))" or ")".
            result.append("SELECT ").append(outerSelect).append(" FROM ").append('(');
            result.append(query);
            query = result.toSQLFragment();
        }
        
        return query;
    }
    
    
    /** 
     * Wraps the input query in another similar query but uses ROWNUM in the outer query to pick out
     * specific rows of the result of the given query.
     */
    private static SQLFragment<JDBCBoundParameter> applyPageInfo(
            String outerSelect,
            SQLFragment<JDBCBoundParameter> innerQuery, PageInfo pageInfo, 
            boolean hasLimitOrOffset) {
        
        SQLFragment.Builder<JDBCBoundParameter> result = new SQLFragment.Builder<JDBCBoundParameter>();
        
        // SELECT ... <selectList> ... , ROWNUM AS <alias> FROM <innerquery> WHERE <alias> BETWEEN <startIndex> AND <endIndex>
        result.append("SELECT ").append(outerSelect).append(", ROWNUM");
        
        // The column name used must match exactly when used in the WHERE query otherwise
        // no results are returned.
        result.append(" AS ").append(PSEUDO_COLUMN_NAME);
        
        // ROWNUM is taken in a subquery and filtered outside, because a condition like ROWNUM >= n
        // placed directly on the query would never be satisfied.
        result.append(" FROM ").append('(').append(innerQuery).append(')');

        // Without a LIMIT/OFFSET query one more bracket has to be closed here,
        // as that query would otherwise have closed it.
        if (!hasLimitOrOffset) {
            result.append(')');
        }
        
        result.append(PSEUDO_TABLE_NAME);
        
        result.append(" WHERE ").append(PSEUDO_COLUMN_NAME).append(" BETWEEN ");
        // The start index is zero-based and made one-based, while the end index is used as the
        // inclusive upper bound. For example, start 0 and end 10 give BETWEEN 1 AND 10.
        result.append(pageInfo.getStartIndex() + 1).append(" AND ").append(pageInfo.getEndIndex());
        
        return result.toSQLFragment();
    }


    private static SQLFragment<JDBCBoundParameter> applyLimitAndOffset(
            Integer limit, 
            Integer offset, 
            SQLFragment<JDBCBoundParameter> query,
            String selectClause) {
        
        SQLFragment.Builder<JDBCBoundParameter> result = new SQLFragment.Builder<JDBCBoundParameter>();
        
        result
            .append("SELECT ")
            .append(selectClause)
            .append(", ROWNUM").append(" AS ").append(PSEUDO_COLUMN_NAME)
            .append(" FROM ").append('(').append(query).append("))").append(PSEUDO_TABLE_NAME)
            .append(" WHERE ").append(PSEUDO_COLUMN_NAME);
        
        if(limit != null && offset != null) {
            
            // For offset: explicit index + 1 => plus 1 because oracle ROWNUM counts from 1
            // For limit: offset + limit as the inclusive upper bound of BETWEEN.
            result.append(" BETWEEN ").append(offset.intValue() + 1).append(" AND ").append(limit.intValue() + offset.intValue());
        } else if(limit != null) {
            // With no offset, ROWNUM <= limit keeps the first limit rows.
            result.append("<=").append(limit.intValue());
        } else if(offset != null) {
            
            // If we only have an offset, we actually add 1 to it, because oracle ROWNUM counts from 1, not zero.
            result.append(">=").append(offset.intValue() + 1);
        }
        
        return result.toSQLFragment();
    }

}
