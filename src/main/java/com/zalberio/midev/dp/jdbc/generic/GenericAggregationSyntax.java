/*
 * Renders one aggregating attribute as a select-list expression. The quoted attribute name is
 * wrapped in the SQL aggregate that matches its operation, and an alias clause is added when the
 * attribute has an alias. The query builder calls this for each select entry that is not a
 * GROUP_BY entry.
 */
package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;

/**
 * Provides support to generate aggregate queries for specific SQL dialects.
 * 
 */
public final class GenericAggregationSyntax implements IAggregationSyntax
{
    private final FilterToSQL m_filterToSQL;

    /**
     * Constructor.
     * 
     * @param filterToSQL The instance providing the specific {@link FilterToSQL} instance to use.
     */
    public GenericAggregationSyntax(FilterToSQL filterToSQL)
    {
        m_filterToSQL = filterToSQL;        
    }
    
    @Override
    public String operationToSQL( AggregatingQueryAttribute aggregatingQueryAttribute)
    {
        StringBuilder b = new StringBuilder();
        // The name is quoted once, before the switch, so each aggregate case wraps the same quoted
        // text.
        String quotedAttributeName = m_filterToSQL.quoteIdentifier(aggregatingQueryAttribute.getAttributeName()) ;
        switch( aggregatingQueryAttribute.getAggregatingOperation() )
        {
            case SUM: 
                b.append("SUM(").append( quotedAttributeName ).append(')');
                break;
            case AVG:
                b.append("AVG(").append( quotedAttributeName ).append(')');
                break;
            case MIN:
                b.append("MIN(").append( quotedAttributeName ).append(')');
                break;
            case MAX:
                b.append("MAX(").append( quotedAttributeName ).append(')');
                break;
            // The name is nested in DISTINCT(...), so only distinct values are counted. For a
            // column pop this gives COUNT(DISTINCT("pop")).
            case COUNT_DISTINCT:
                b.append("COUNT(DISTINCT(").append( quotedAttributeName ).append("))");
                break;
            // Counts the named column, which in SQL counts its non-null values, not every row.
            case COUNT_ALL:
                b.append("COUNT(").append( quotedAttributeName ).append(')');
                break;
            case STDDEV:
                b.append("STDDEV(").append( quotedAttributeName ).append(')');
                break;
            // NONE emits the bare column, with no aggregate around it.
            case NONE:
                b.append(quotedAttributeName);
                break;
            // Any other operation, GROUP_BY included, ends here and throws. This is why grouping
            // attributes must be left out of the select list.
            default:
                throw new UnsupportedOperationException("Unknown AggregatingOperation." );
        }
        
        // With alias total and an alias term of AS, SUM on pop becomes SUM("pop") AS "total".
        if( aggregatingQueryAttribute.getAlias() != null )
            b.append(' ').append( m_filterToSQL.getAliasTerm() ).append(' ').append(m_filterToSQL.quoteIdentifier(aggregatingQueryAttribute.getAlias()));
            
        return b.toString();
    }
}
