/*
 * Builds Oracle SQL for an aggregating search whose SAME attribute yields its value when it has
 * exactly one distinct non-null value, and NULL otherwise. buildQuery takes the FROM text from the
 * generic builder and the WHERE fragment from the filter converter. buildSameQuery then splits the
 * select list into the SAME column and the other columns, which become group-by columns. With
 * other columns present it emits a windowed query per group; a lone SAME item gets a single-row
 * query made of two nested scalar subqueries over DUAL.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class OracleSameAggregationQueryBuilder implements IAggregationQueryBuilder {
    private static final String SPLIT_EXPRESSION = "[,]";
    private static final String IS_NOT_NULL = " IS NOT NULL";
    private final GenericAggregationQueryBuilder m_aggregationQueryBuilder;
    private final OracleFilterToSQL m_filterToSQL;

    OracleSameAggregationQueryBuilder(OracleFilterToSQL filterToSql,GenericAggregationQueryBuilder aggregationQueryBuilder) {
        ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
        ArgumentValidator.assertNotNullReference("aggregationQueryBuilder", aggregationQueryBuilder);

        m_aggregationQueryBuilder=aggregationQueryBuilder;
        m_filterToSQL=filterToSql;


    }

    /**
     * Creates a SQL fragment for an AggregatingSearch using the SAME operation.
     *
     * @param search          the search for which the select is required
     * @param tableMetadatas  a map from table to alias
     * @return the SQL fragment representing the query.
     */
    @Override
    public SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableMetadatas, IJDBCTableMetadata jdbcTableMetadata, Map<CursorProperties, Object> cursorProperties) {

        String fromClause = m_aggregationQueryBuilder.constructFrom(tableMetadatas);
        SQLFragment<JDBCBoundParameter> whereClause = m_filterToSQL.toSQL(search.getFilter(), jdbcTableMetadata);

        return buildSameQuery(search, fromClause, whereClause);
    }

    /**
     * This method Builds the query to get same value of the attributes.
     */
    private SQLFragment<JDBCBoundParameter> buildSameQuery(AggregatingSearch search, String fromClause, SQLFragment<JDBCBoundParameter> whereClause) {
        // Only one SAME attribute is kept: each SAME item overwrites these, and SAME items never
        // enter the group-by list.
        String m_sameAttributeName = null;
        String m_sameAliasName = null;
        AggregatingSelectList select = search.getSelectList();
        StringBuilder groupbyBuilder = new StringBuilder();
        for (AggregatingQueryAttribute aggrQueryAttribute : search.getSelectList()) {
            if (aggrQueryAttribute.getAggregatingOperation() == AggregatingOperation.SAME) {
                m_sameAttributeName = m_filterToSQL.quoteIdentifier(aggrQueryAttribute.getAttributeName());
                m_sameAliasName = aggrQueryAttribute.getAlias();
                // The alias is required because both query shapes select the final result from an
                // inner query by this alias.
                if (StringUtils.isEmpty(m_sameAliasName)) {
                    throw new IllegalStateException("Alias not specified for Same function");
                }
                m_sameAliasName = m_filterToSQL.quoteIdentifier(m_sameAliasName);
            } else {
                // Non-SAME attributes are collected as quoted names, each followed by a comma; for
                // example, items A and B give "A,B," before trimming.
                groupbyBuilder.append(m_filterToSQL.quoteIdentifier(aggrQueryAttribute.getAttributeName())).append(',');
            }
        }
        String groupBy = "";
        if (groupbyBuilder.length() > 0) {
            groupbyBuilder.setLength(groupbyBuilder.length() - 1);
            groupBy = groupbyBuilder.toString();
        }
        // Prefixing WHERE lets the fragment be appended straight after the FROM text; a null
        // filter stays null.
        if (whereClause != null) {
            whereClause = (new SQLFragment.Builder()).append(" WHERE ").append(whereClause).toSQLFragment();
        }
        SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
        // More than one select item means the value is computed per group; a single SAME item
        // gives one row for the whole filtered table.
        if (select.size() > 1) {
            buildGroupByQuery(builder, search, m_sameAttributeName, m_sameAliasName, fromClause, whereClause, groupBy);
        } else {
            buildSimpleQuery(builder, search, m_sameAttributeName, m_sameAliasName, fromClause, whereClause, groupBy);
        }
        return builder.toSQLFragment();
    }

    /**
     * This method wraps the select attributes query in order to include group by attributes too.
     */
    private void buildGroupByQuery(SQLFragment.Builder<JDBCBoundParameter> builder, AggregatingSearch search, String m_sameAttributeName, String m_sameAliasName, String fromClause, SQLFragment<JDBCBoundParameter> whereClause, String groupBy) {
        // The group-by list without the SAME column, so the innermost DISTINCT does not select
        // that column twice.
        String groupbyAttributes = checkSelectAttributeWithGroupby(groupBy, m_sameAttributeName);
        String orderBy = m_aggregationQueryBuilder.constructOrderBy(search);
        if (orderBy == null) {
            orderBy = "";
        } else {
            orderBy = " ORDER BY " + orderBy;
        }
        // The innermost query counts distinct non-null SAME values per group with a window. The
        // middle query keeps rows with a non-null value, or whose group has a count of 0, and
        // outputs the value only when the count is 1. For example, values 5,5 give NUM 1 and yield
        // 5; values 5,7 give NUM 2 and yield NULL; an all-null group gives NUM 0 and yields one
        // NULL row.
        builder.append("SELECT ").append(m_sameAliasName).append(" FROM ( ");
        builder.append("SELECT DISTINCT ").append(groupBy).append(",CASE WHEN X.\"NUM\"=1 THEN X.").append(m_sameAttributeName).append(" ELSE NULL END AS ").append(m_sameAliasName);
        builder.append(" FROM (SELECT DISTINCT ").append(m_sameAttributeName);
        if (groupbyAttributes.length() > 0) {
            builder.append(',').append(groupbyAttributes);
        }
        builder.append(",COUNT(DISTINCT ").append(m_sameAttributeName).append(") OVER(PARTITION BY ").append(groupBy)
                .append(") AS NUM FROM ").append(fromClause).append(whereClause).append(") X WHERE X.").append(m_sameAttributeName)
                .append(IS_NOT_NULL).append(" OR X.NUM=0)").append(orderBy);
    }

    /**
     * This method builds the query with only select attributes.
     */
    private void buildSimpleQuery(SQLFragment.Builder<JDBCBoundParameter> builder, AggregatingSearch search, String m_sameAttributeName, String m_sameAliasName, String fromClause, SQLFragment<JDBCBoundParameter> whereClause, String groupBy) {
        // Restricting to non-null values makes both the EXISTS test and the distinct count ignore
        // nulls.
        if (whereClause == null) {
            whereClause = (new SQLFragment.Builder()).append(" WHERE ").append(m_sameAttributeName).append(IS_NOT_NULL).toSQLFragment();
        }else {
            whereClause = (new SQLFragment.Builder()).append(whereClause).append(" AND ").append(m_sameAttributeName).append(IS_NOT_NULL).toSQLFragment();
        }
        // NOT EXISTS yields NULL when no non-null value passes the filter; otherwise the second
        // subquery supplies the value. Selecting FROM DUAL guarantees exactly one result row.
        builder.append("SELECT DISTINCT ").append(m_sameAliasName).append(" FROM ( SELECT CASE WHEN NOT EXISTS (");
        //Inner Query - to check if any non null value is present
        addQueryToGetSameValue(builder, m_sameAttributeName, m_sameAliasName, fromClause, whereClause);
        builder.append(")THEN NULL ELSE (");
        //Inner Query - to check only single non null value present
        addQueryToGetSameValue(builder, m_sameAttributeName, m_sameAliasName, fromClause, whereClause);
        builder.append(") END AS ").append(m_sameAliasName).append(" FROM DUAL)");
    }

    private void addQueryToGetSameValue(SQLFragment.Builder<JDBCBoundParameter> builder, String m_sameAttributeName, String m_sameAliasName, String fromClause, SQLFragment<JDBCBoundParameter> whereClause) {
        // COUNT(DISTINCT ...) OVER() counts over the whole filtered set, and DISTINCT collapses
        // the rows. For example, values 3,3 give the single row 3, while values 3,4 give the
        // single row NULL, so the scalar subquery returns one row.
        builder.append("SELECT DISTINCT CASE WHEN COUNT(DISTINCT ").append(m_sameAttributeName).append(") OVER()=1 THEN ").append(m_sameAttributeName).append(" ELSE NULL");
        builder.append(" END AS ").append(m_sameAliasName).append(" FROM ").append(fromClause).append(whereClause);
    }
    
    private String checkSelectAttributeWithGroupby(String groupBy, String m_sameAttributeName) {
       // The split is on commas, and the comparison ignores case. For example, "A,S,B" with SAME
       // column S gives "A,B". An empty group-by list splits into one empty string, which ends up
       // as an empty result after trimming.
       String temp [] = groupBy.toString().split(SPLIT_EXPRESSION);
       StringBuilder str = new StringBuilder();
       for(String tem:temp)
       {
           if(!tem.equalsIgnoreCase(m_sameAttributeName))
           {
               str.append(tem).append(',');
           }
       } 
       if (str.length() > 0) {
            // Drops the trailing comma left by the loop.
            str.setLength(str.length() - 1);
             return str.toString();
        }
       return str.toString();
    }
    
}
