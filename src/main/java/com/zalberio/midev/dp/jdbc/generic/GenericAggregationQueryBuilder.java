package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.GeoHashIndexMetadata;
import com.zalberio.midev.data.ISpatialIndexMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.pb.lisdk.grid.geohash.GeoHashScale;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the aggregation query builder specific to the generic provider (be sure to provide properly configured 
 * {@link IAggregationSyntax} and {@link IFunctionToSQL} instances).
 */
public final class GenericAggregationQueryBuilder implements IAggregationQueryBuilder
{
    private final FilterToSQL m_filterToSql;
    private final IAggregationSyntax m_aggregationSyntax;
    private final IFunctionToSQL m_functionToSQL;

    /**
     * Constructs a new builder with a default {@link GenericAggregationSyntax}.
     * 
     * @param filterToSQL The syntax object to use for generating filters.
     */
    public GenericAggregationQueryBuilder(FilterToSQL filterToSQL)
    {
        this(filterToSQL, new GenericAggregationSyntax(filterToSQL));
    }

    /**
     * Constructs a new builder.
     * 
     * @param filterToSQL The syntax object to use for generating filters.
     * @param aggregationSyntax The syntax object to use for generating aggregate operations.
     */
    public GenericAggregationQueryBuilder(FilterToSQL filterToSQL, IAggregationSyntax aggregationSyntax)
    {
        this(filterToSQL, aggregationSyntax, new GenericFunctionToSQL());
    }


    /**
     * Constructs a new builder.
     * 
     * @param filterToSQL The syntax object to use for generating filters.
     * @param functionToSQL This is needed for converting Scale value to substring of GEOHashIndex column name.
     */
    public GenericAggregationQueryBuilder(FilterToSQL filterToSQL, IFunctionToSQL functionToSQL)
    {
        this(filterToSQL, new GenericAggregationSyntax(filterToSQL), functionToSQL);
    }

    /**
     * Constructs a new builder.
     * 
     * @param filterToSQL The syntax object to use for generating filters.
     * @param aggregationSyntax The syntax object to use for generating aggregate operations.
     * @param functionToSQL This is needed for converting Scale value to substring of GEOHashIndex column name.
     */
    public GenericAggregationQueryBuilder(FilterToSQL filterToSQL, IAggregationSyntax aggregationSyntax, IFunctionToSQL functionToSQL)
    {
        m_filterToSql = filterToSQL;
        m_aggregationSyntax = aggregationSyntax;
        m_functionToSQL = functionToSQL;
    }
    
    @Override
    public SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search,
            Map<IJDBCTableDefinition, String> tableDefinition, IJDBCTableMetadata tableMetadata,
            Map<CursorProperties, Object> cursorProperties)
    {
        String select = constructSelect(search);

        // Every clause except SELECT comes from the search, the table definitions and the
        // metadata.
        return createSqlFragment(search, tableDefinition, tableMetadata, select);
    }
    
    /**
     * Constructs queries with the specified arguments.
     * 
     * @param search The aggregating search.
     * @param tableDefinitions The tables to query, mapped to their aliases.
     * @param tableMetadata The metadata of the queried table.
     * @param select The select list.
     * @return The query fragment.
     */
    public SQLFragment<JDBCBoundParameter> createSqlFragment(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions, IJDBCTableMetadata tableMetadata, String select)
    {
        String from = constructFrom(tableDefinitions);

        // Filter values come back as bound parameters in the fragment, not as literal SQL text.
        SQLFragment<JDBCBoundParameter> where = m_filterToSql.toSQL(search.getFilter(), (ITableMetadata) tableMetadata);
        
        String groupBy = constructGroupBy(search, tableMetadata);
        String orderBy = constructOrderBy(search);

        return buildQuery(select, from, where, groupBy, orderBy);
    }
    
    /**
     * The clauses are emitted in SQL order; a null WHERE, GROUP BY or ORDER BY leaves that clause
     * out entirely.
     */
    public SQLFragment<JDBCBoundParameter> buildQuery(String select, String from, SQLFragment<JDBCBoundParameter> where,
            String groupBy, String orderBy)
    {
        SQLFragment.Builder<JDBCBoundParameter> b = new SQLFragment.Builder<JDBCBoundParameter>()
                .append("SELECT ")
                .append(select)
                .append(" FROM ")
                .append(from);
                
                
        if (where != null)
            b.append(" WHERE ").append(where);

        if (groupBy != null)
            b.append(" GROUP BY ").append(groupBy);
        
        if (orderBy != null)
            b.append(" ORDER BY ").append(orderBy);
        return b.toSQLFragment();
    }
    
    /**
     * Builds a comma-separated table list with an optional quoted alias after each table. Every
     * key must be a JDBCNamedTableDefinition or the cast fails. An empty map fails when the
     * trailing comma is deleted.
     */
    public String constructFrom(Map<IJDBCTableDefinition, String> tableDefinition)
    {
        Set<IJDBCTableDefinition> tableDefinitionSet = tableDefinition.keySet();
        Iterator<IJDBCTableDefinition> iter = tableDefinitionSet.iterator();
        
        StringBuilder from = new StringBuilder();
        while( iter.hasNext() )
        {
            IJDBCTableDefinition jdbcTableDefinition = iter.next();
            JDBCNamedTableDefinition namedTableDef = (JDBCNamedTableDefinition) jdbcTableDefinition;
            
            from.append(m_filterToSql.getEntityReferenceFromDescription( namedTableDef.getEntityDescription() ));
            
            String alias = tableDefinition.get(jdbcTableDefinition);
            if( StringUtils.isNotEmpty(alias) )
            {
                from.append(' ').append( m_filterToSql.quoteIdentifier(alias,true) );
            }
            from.append(',');
        }
        // Removes the comma left after the last table.
        return from.deleteCharAt(from.length()-1).toString();
    }
    
    public String constructGroupBy(AggregatingSearch search, IJDBCTableMetadata tableMetadata)
    {
        StringBuilder groupByBuilder = new StringBuilder();
        // add all scale to result if any
        String groupByClauseForScale = constructGroupByForScale(search.getScale(), tableMetadata);
        if (groupByClauseForScale != null )
        {
            groupByBuilder.append(groupByClauseForScale);
            groupByBuilder.append(',');
        }

        for (AggregatingQueryAttribute aggregatingQueryAttribute : search.getSelectList())
        {
            if (aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.GROUP_BY)
            {
                groupByBuilder.append(' ').append(m_filterToSql.quoteIdentifier(aggregatingQueryAttribute.getAttributeName()));
                groupByBuilder.append(',');
            }
        }
        return (groupByBuilder.length() == 0) ? null : groupByBuilder.substring(0,groupByBuilder.length()-1);
    }
    
    // returns the substring of the geohash index column matching the scale, or null if there is none
    private String constructGroupByForScale(Double scale, IJDBCTableMetadata tableMetadata)
    {
        // A missing or NaN scale, metadata without a spatial index, or a missing geohash index all
        // mean no scale grouping.
        if (scale == null || Double.isNaN(scale))
            return null;

        if( !(tableMetadata instanceof ISpatialIndexMetadata))
            return null;

        GeoHashIndexMetadata geoHashIndexMetadata = ((ISpatialIndexMetadata)tableMetadata).getGeoHashIndexMetadata();
        if (geoHashIndexMetadata == null)
            return null;
        String spatialIndexColumn = m_filterToSql.quoteIdentifier(geoHashIndexMetadata.getGeoHashIndexColumn());
        // Grouping on a prefix of the geohash column buckets rows into cells whose size depends on
        // the scale. The generic function gives "SUBSTRING(col, 1, n)".
        Integer length = GeoHashScale.getHashLength(scale);
        return m_functionToSQL.subString(spatialIndexColumn, length);
    }
    
    public String constructOrderBy(AggregatingSearch search)
    {
        String orderByAttr = search.getOrderByAttributeName();
        if( orderByAttr == null )
            return null;
        
        // The direction is appended exactly as getOrderByDirection() renders it.
        return m_filterToSql.quoteIdentifier(orderByAttr) + ' ' + search.getOrderByDirection();
    }
    
    public String constructSelect(AggregatingSearch search)
    {
        StringBuilder selectBuilder = new StringBuilder();

        for (AggregatingQueryAttribute aggregatingQueryAttribute : search.getSelectList())
        {
            // GROUP_BY attributes are left out here, so they appear only in the GROUP BY clause
            // and not in the select list.
            if (aggregatingQueryAttribute.getAggregatingOperation() != AggregatingOperation.GROUP_BY) //addressed in group by clause.
            {
                selectBuilder.append(toString(aggregatingQueryAttribute));
                selectBuilder.append(',');
            }
        }

        // If every attribute is GROUP_BY, the builder is empty and this substring call throws.
        return selectBuilder.substring(0,selectBuilder.length()-1);
    }
    
    public String toString( AggregatingQueryAttribute aggregatingQueryAttribute )
    {
        return m_aggregationSyntax.operationToSQL(aggregatingQueryAttribute);
    }
}
