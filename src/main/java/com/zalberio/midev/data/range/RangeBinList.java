package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bins of a range theme, lowest first.
 */
public class RangeBinList<T> implements Iterable<RangeBin<T>>
{
    private final List<RangeBin<T>> m_bins = new ArrayList<>();

    public void add(final RangeBin<T> bin)
    {
        m_bins.add(bin);
    }

    public RangeBin<T> get(final int index)
    {
        return m_bins.get(index);
    }

    public int size()
    {
        return m_bins.size();
    }

    public boolean isEmpty()
    {
        return m_bins.isEmpty();
    }

    public void clear()
    {
        m_bins.clear();
    }

    @Override
    public Iterator<RangeBin<T>> iterator()
    {
        return m_bins.iterator();
    }

    /**
     * @return the bin the value falls in (from its lower bound up to but not including its upper
     *         bound; the last bin includes its upper bound), or null.
     */
    public RangeBin<T> lookup(final IAttributeValue value)
    {
        // A missing or null value falls in no bin.
        if (value == null || value.isNull())
        {
            return null;
        }
        // Bins are scanned in order and the first match wins, so overlapping bins go to the
        // earlier one.
        for (int i = 0; i < m_bins.size(); i++)
        {
            final RangeBin<T> bin = m_bins.get(i);
            final CompareResult lower = Compare.Compare(value, bin.getLowerBound());
            final CompareResult upper = Compare.Compare(value, bin.getUpperBound());
            // Only the last bin in the list includes its upper bound; anywhere else the value is
            // searched for further on.
            if ((lower == CompareResult.GREATER_THAN || lower == CompareResult.EQUAL)
                    && (upper == CompareResult.LESS_THAN || upper == CompareResult.EQUAL && i == m_bins.size() - 1))
            {
                return bin;
            }
        }
        return null;
    }
}
