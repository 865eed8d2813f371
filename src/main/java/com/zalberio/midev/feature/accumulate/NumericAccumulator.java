package com.zalberio.midev.feature.accumulate;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Accumulates numeric values for count, sum, minimum, maximum and average; null values are
 * skipped. While every value is a whole number, sum, minimum and maximum are whole numbers too.
 */
public class NumericAccumulator {

    private long m_count;
    private boolean m_wholeNumbers = true;
    private long m_longSum;
    private long m_longMin;
    private long m_longMax;
    private double m_sum;
    private double m_min;
    private double m_max;

    public void accumulate(IAttributeValue value) {
        if (value.isNull()) {
            return;
        }
        double d = value.getDouble();
        if (m_wholeNumbers && value.getDataType().isWholeNumber()) {
            long l = value.getLong();
            m_longSum += l;
            m_longMin = m_count == 0 ? l : Math.min(m_longMin, l);
            m_longMax = m_count == 0 ? l : Math.max(m_longMax, l);
        } else {
            m_wholeNumbers = false;
        }
        m_sum += d;
        m_min = m_count == 0 ? d : Math.min(m_min, d);
        m_max = m_count == 0 ? d : Math.max(m_max, d);
        m_count++;
    }

    /**
     * Sets {@code result} to the number of values accumulated, an integer.
     */
    public void getCount(IAttributeValue result) {
        result.setInt((int) m_count);
    }

    /**
     * Sets {@code result} to the sum, null when no value was accumulated.
     */
    public void getSum(IAttributeValue result) {
        set(result, m_longSum, m_sum);
    }

    public void getMin(IAttributeValue result) {
        set(result, m_longMin, m_min);
    }

    public void getMax(IAttributeValue result) {
        set(result, m_longMax, m_max);
    }

    /**
     * Sets {@code result} to the average as a double, null when no value was accumulated.
     */
    public void getAvg(IAttributeValue result) {
        if (m_count == 0) {
            result.setNull();
        } else {
            result.setDouble(m_sum / m_count);
        }
    }

    private void set(IAttributeValue result, long wholeValue, double value) {
        if (m_count == 0) {
            result.setNull();
        } else if (m_wholeNumbers) {
            result.setLong(wholeValue);
        } else {
            result.setDouble(value);
        }
    }
}
