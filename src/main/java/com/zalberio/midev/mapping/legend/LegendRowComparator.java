package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.util.Comparator;

/**
 * Used to sort any list of legend rows.
 */
public final class LegendRowComparator implements Comparator<LegendRow> {
    private final boolean m_isAscending;

    /**
     * Creates a new LegendRowComparator that can be used to compare elements of a list of legend rows.
     *
     * @param isAscending true for ascending order
     */
    public LegendRowComparator(boolean isAscending) {
        m_isAscending = isAscending;
    }

    @Override
    public int compare(LegendRow lr1, LegendRow lr2) {
        IAttributeValue orderValue1 = lr1.getOrderValue();
        IAttributeValue orderValue2 = lr2.getOrderValue();

        // Any result other than less-than or equal, including results for values that cannot be
        // compared, is treated as greater-than.
        CompareResult compareResult = Compare.Compare(orderValue1, orderValue2);
        switch (compareResult) {
            case LESS_THAN:
                // Descending order only swaps the signs, so equal rows stay equal in either
                // direction.
                return (m_isAscending ? -1 : 1);
            case EQUAL:
                return 0;
            default:
                return (m_isAscending ? 1 : -1);
        }
    }
}
