package com.zalberio.midev.language.filter;

/**
 * How a distance filter relates the features to the search geometry grown by the distance.
 */
public enum DistanceFilterType
{
    /**
     * Declaration order fixes ordinal values and the order of values().
     */
    CENTROID_BEYOND,
    CENTROID_WITHIN,
    ENTIRELY_BEYOND,
    ENTIRELY_WITHIN,
    ENVELOPES_INTERSECT,
    INTERSECTS
}
