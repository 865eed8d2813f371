package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of range bins, each with a value of type T (a style or label properties).
 *
 * @param <T> the value kept with each bin
 */
public class RangeBinList<T> implements Iterable<RangeBin<T>>
{
    private final List<RangeBin<T>> m_bins = new ArrayList<RangeBin<T>>();

    public void add(RangeBin<T> bin)
    {
        m_bins.add(bin);
    }

    public RangeBin<T> get(int index)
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
     * Finds the bin of a value: the first bin with lower bound &lt;= value &lt; upper bound. A value
     * equal to the upper bound of no such bin falls in a bin it closes (the top of the last range).
     *
     * @return the bin, or null for a null value or one outside every bin
     */
    public RangeBin<T> lookup(IAttributeValue value)
    {
        if (value == null || value.isNull())
        {
            return null;
        }
        RangeBin<T> closing = null;
        for (RangeBin<T> bin : m_bins)
        {
            CompareResult lower = Compare.Compare(bin.getLowerBound(), value);
            CompareResult upper = Compare.Compare(value, bin.getUpperBound());
            if (lower == CompareResult.LESS_THAN || lower == CompareResult.EQUAL)
            {
                if (upper == CompareResult.LESS_THAN)
                {
                    return bin;
                }
                if (upper == CompareResult.EQUAL && closing == null)
                {
                    closing = bin;
                }
            }
        }
        return closing;
    }
}
