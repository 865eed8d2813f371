package com.zalberio.midev.language.aggregation;

/**
 * What an aggregating search computes for an attribute over each group of features.
 */
public enum AggregatingOperation
{
    /** The attribute is not aggregated. */
    NONE,
    /** The features are grouped by the attribute. */
    GROUP_BY,
    COUNT_ALL,
    COUNT_DISTINCT,
    SUM,
    AVG,
    MIN,
    MAX,
    MEDIAN,
    MODE,
    MAJORITY,
    STDDEV,
    /** The value shared by every feature of the group. */
    SAME,
    /** The minimum bounding rectangle of the geometries. */
    MBR,
    /** The centroid of the minimum bounding rectangle of the geometries. */
    MBR_CENTROID
}
