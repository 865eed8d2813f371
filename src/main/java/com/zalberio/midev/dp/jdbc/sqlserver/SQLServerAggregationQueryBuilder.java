/*
 * Turns an AggregatingSearch into a SQL Server aggregation query with bound parameters. buildQuery
 * builds the select list itself, using SQL Server envelope functions for MBR and MBR_CENTROID, and
 * hands other operations, GROUP BY and ORDER BY to a GenericAggregationQueryBuilder. Any spatial
 * index SQL is appended to the FROM clause, and the WHERE fragment comes from the shared
 * SQLServerFilterToSQL. With a limit, an offset or a PAGEABLE cursor property, the search is first
 * rewritten with aliases and the query is finished by SQLServerPaginationQueryBuilder after an
 * ORDER BY is ensured; otherwise the generic builder assembles it.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds queries for aggregated search
 *
 */
final class SQLServerAggregationQueryBuilder implements IAggregationQueryBuilder
{


    /**
     * Supplies FROM, GROUP BY, ORDER BY and the text of non-envelope select items, built over the
     * same filter translator.
     */
    private final GenericAggregationQueryBuilder m_aggregationQueryBuilder;
    /**
     * Used for the WHERE fragment, identifier quoting and the alias keyword.
     */
    private final SQLServerFilterToSQL m_filterToSql;

    SQLServerAggregationQueryBuilder(final SQLServerFilterToSQL filterToSql)
    {
        ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
        m_aggregationQueryBuilder = new GenericAggregationQueryBuilder(filterToSql, new SQLServerFunctionToSQL());
        m_filterToSql = filterToSql;

    }

    /**
     * The search is aliased before constructSelect runs, so on the paged path the select list
     * carries aliases that getDBColumnForOrderBy can map back to column expressions.
     */
    @SuppressWarnings("unchecked")
    @Override
    public SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions,
            IJDBCTableMetadata tableMetadata, Map<CursorProperties, Object> cursorProperties)
    {
        tableDefinitions = JdbcDataAccessUtilities.toUpper(tableDefinitions);
        boolean isPaginationRequested = isPaginationQuery(search, cursorProperties);
        if (isPaginationRequested)
            search = JdbcDataAccessUtilities.createAggregatingSearchWithAliases(search);

        String select = constructSelect(search);
        StringBuilder fromClauseWithIndex = new StringBuilder
                (m_aggregationQueryBuilder.constructFrom(tableDefinitions));
        // Null when no index SQL applies; otherwise it is appended straight after the FROM text
        // with no separator added here.
        String indexSql = SQLServerDataProviderUtilities.createSpatialIndexSql(tableMetadata, search.getFilter());
        if (indexSql != null)
        {
            fromClauseWithIndex.append(indexSql);
        }
        
        SQLFragment<JDBCBoundParameter> where = m_filterToSql.toSQL(search.getFilter(), tableMetadata);
        String groupBy = m_aggregationQueryBuilder.constructGroupBy(search,tableMetadata);
        // With only GROUP_BY attributes nothing else is selected, so the group columns are, to keep
        // the query well formed.
        if (select.isEmpty() && groupBy != null)
            select = groupBy.trim();
        // Null when the search has no ordering; the paged path then derives one.
        String orderBy =  m_aggregationQueryBuilder.constructOrderBy(search);
        if (isPaginationRequested)
            return applyPagination(select, fromClauseWithIndex.toString(), where, groupBy, orderBy,   search, cursorProperties);

        // On the unpaged path adjustNulls is applied to the ORDER BY text as given.
        orderBy = JdbcDataAccessUtilities.adjustNulls(select, orderBy);
        return m_aggregationQueryBuilder.buildQuery(select, fromClauseWithIndex.toString(), where, groupBy, orderBy);
    }


    /**
     * Builds the comma-separated select list; for example, MBR on geom with alias box and alias
     * term AS gives GEOMETRY::EnvelopeAggregate(quoted geom).STAsBinary() AS quoted box.
     */
    private String constructSelect(final AggregatingSearch search)
    {
        final StringBuilder queryBuilder  = new StringBuilder();
        for (AggregatingQueryAttribute aggregatingAttribute : search.getSelectList())
        {
            switch (aggregatingAttribute.getAggregatingOperation())
            {
                case GROUP_BY:
                    //Group by is appended manually, so ignore, appending it here will add the statement twice
                    break;

                case MBR:

                   String quotedAttributeName = m_filterToSql.quoteIdentifier(aggregatingAttribute.getAttributeName());
                   // The envelope of all geometries in the group is returned as well-known binary.
                   queryBuilder.append("GEOMETRY::EnvelopeAggregate(") .append(quotedAttributeName).append(").STAsBinary()");
                   // The alias is added only when both an alias term and an alias exist; the alias
                   // is quoted with the extra true flag.
                   if (m_filterToSql.getAliasTerm() != null && aggregatingAttribute.getAlias() != null)
                       queryBuilder.append(' ').append(m_filterToSql.getAliasTerm()).append(' ').append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAlias(), true));

                    queryBuilder.append(',');
                    break;

                case MBR_CENTROID:
                    String attributeName = m_filterToSql.quoteIdentifier(aggregatingAttribute.getAttributeName());
                    // The centroid of the aggregate envelope is the centre point of the group's
                    // bounding box.
                    queryBuilder.append("GEOMETRY::EnvelopeAggregate(") .append(attributeName).append(").STCentroid().STAsBinary()");

                    if (m_filterToSql.getAliasTerm() != null && aggregatingAttribute.getAlias() != null)
                        queryBuilder.append(' ').append(m_filterToSql.getAliasTerm()).append(' ').append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAlias(), true));


                  queryBuilder.append(',');
                    break;

                default:
                    // Every other operation is rendered by the generic builder.
                    queryBuilder.append(m_aggregationQueryBuilder.toString(aggregatingAttribute));
                    queryBuilder.append(',');
            }
        }
        // Drops the trailing comma. If every attribute is GROUP_BY the builder is empty and is
        // left as it is.
        if (queryBuilder.length() > 0)
            queryBuilder.setLength(queryBuilder.length() - 1);
        return queryBuilder.toString();
    }

    /**
     * Applies paging and ordering to a MS SQL SERVER aggregation query.
     */
    private SQLFragment<JDBCBoundParameter> applyPagination(String select,
                                                                       String from,
                                                                       SQLFragment<JDBCBoundParameter> where,
                                                                       String groupBy,
                                                                       String orderBy,
                                                                       AggregatingSearch search,
                                                                       Map<CursorProperties, Object> cursorProperties) {

        // Used both to finish a derived ORDER BY and by the pagination builder.
        OrderByDirection direction = search.getOrderByDirection();
        // Paging needs an ORDER BY. Without one, the GROUP BY text is tried first, then the first
        // select item, taken as the text before the first match of the alias term; select "a AS
        // x,b" gives "a ", and a select list without the term is used whole. The direction is then
        // appended.
        if (orderBy == null) {
            if (groupBy != null)
                orderBy = constructOrderByFromGroupBy(groupBy);

            // if the search has no "orderby", it will pick the first column from the projection.
            if (orderBy == null)
                orderBy = (select.split(m_filterToSql.getAliasTerm()))[0];

            orderBy = orderBy + ' ' + direction;
        } else{
            // An explicit ORDER BY naming an alias is replaced by that alias's column expression.
            orderBy = getDBColumnForOrderBy(select, orderBy);
        }

        orderBy = JdbcDataAccessUtilities.adjustNulls(select, orderBy);

        // Limit and offset may be null when paging was requested only through the cursor property.
        return SQLServerPaginationQueryBuilder.buildQuery
                (select, from, orderBy, groupBy, direction, where, cursorProperties, search.getLimit(), search.getOffset());
    }

    /**
     * For OrderBy Condition with alias column name, we need to use the original column name instead of using your
     * own alias name, which could raise a SQL error. e.g: select id as id2 from table order by id2 ASC -- Error
     *
     * If you want to order by id2, you need to use order by id instead select id as id2 from table order by id ASC
     */
    private String getDBColumnForOrderBy(String select, String orderBy) {

        // Trace: select "id AS id2" and orderBy "id2 ASC" split into "id " and " id2"; the trimmed
        // alias matches, so the result is "id  ASC".
        String[] columnNames = select.split(",");

        for (String column : columnNames) {
            String[] columnNameAndAliasArray = column.split(m_filterToSql.getAliasTerm());
            String dbColumnName  = columnNameAndAliasArray[0];

            // Only the first two whitespace-separated tokens of orderBy are read, as column and
            // direction.
            String[] orderByWithDirection = orderBy.trim().split("\\s+");
            String orderByColumn = orderByWithDirection[0];
            String orderByDirection = orderByWithDirection[1];

            // Only items with exactly one alias part are considered, compared case-insensitively;
            // if none matches, orderBy is returned unchanged.
            if (columnNameAndAliasArray.length == 2 && orderByColumn.equalsIgnoreCase(columnNameAndAliasArray[1].trim())) {
                orderBy = dbColumnName + ' ' + orderByDirection;
                break;
            }

        }

        return orderBy;
    }

    /**
     * A GROUP BY led by a SUBSTRING call loses that call up to its first "),": "SUBSTRING(a,1,5),
     * b" gives "b". When nothing remains, null is returned so the caller falls back to the select
     * list. Any other text is returned whole.
     */
    private String constructOrderByFromGroupBy(String groupBy){

        String orderBy    = groupBy;
        String startStr   = "SUBSTRING(";
        String endStr     = "),";

        if (orderBy.startsWith(startStr)) {
            String middleStr  = StringUtils.substringBetween(orderBy, startStr, endStr);
            String subStrClause = startStr + middleStr + endStr;
            orderBy = StringUtils.substringAfter(orderBy,subStrClause).trim();

            if (orderBy.length() == 0)
                orderBy = null;
        }

        return orderBy;
    }

    /**
     * PAGEABLE counts whenever the key is present, whatever its value; a null map means no paging.
     */
    private boolean isPaginationQuery(AggregatingSearch search, Map<CursorProperties, Object> cursorProperties ){

        return search.getLimit() != null || search.getOffset() != null ||
                (cursorProperties != null && cursorProperties.containsKey(CursorProperties.PAGEABLE));

    }
}
