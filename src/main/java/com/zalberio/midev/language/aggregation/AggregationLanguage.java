package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.filter.QueryAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The language of aggregating searches.
 */
public final class AggregationLanguage implements ILanguage
{
    /**
     * Created once, when the class loads. The private constructor keeps it the only instance.
     */
    private static final AggregationLanguage INSTANCE = new AggregationLanguage();

    private AggregationLanguage()
    {
    }

    public static AggregationLanguage getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return true when an attribute of the list is grouped by.
     */
    public static boolean hasGroupBy(AggregatingSelectList selectList)
    {
        // Builds the full group-by list just to test it; an empty select list gives false.
        return !groupByAttributes(selectList).isEmpty();
    }

    /**
     * @return the attributes of the list that are grouped by, in list order.
     */
    public static List<QueryAttribute> groupByAttributes(AggregatingSelectList selectList)
    {
        List<QueryAttribute> result = new ArrayList<>();
        for (AggregatingQueryAttribute attribute : selectList)
        {
            // Only GROUP_BY attributes are kept. Every other operation is skipped, and the order
            // of the select list is preserved.
            if (attribute.getAggregatingOperation() == AggregatingOperation.GROUP_BY)
            {
                result.add(attribute);
            }
        }
        return result;
    }
}
