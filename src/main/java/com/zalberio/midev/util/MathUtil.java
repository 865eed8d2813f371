package com.zalberio.midev.util;

/**
 * Small numeric helpers.
 */
public final class MathUtil
{
    private MathUtil()
    {
    }

    /**
     * Returns {@code value} limited to the range [min, max].
     */
    public static double clip(double value, double min, double max)
    {
        if (value < min)
        {
            return min;
        }
        // NaN is returned unchanged because both comparisons are false. If min > max, any value
        // not below min gives max.
        return value > max ? max : value;
    }
}
