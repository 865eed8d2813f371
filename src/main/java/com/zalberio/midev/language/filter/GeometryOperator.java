package com.zalberio.midev.language.filter;

/**
 * The spatial relation a geometry filter tests.
 */
public enum GeometryOperator
{
    /**
     * A table's geometry capabilities list which of these it accepts.
     */
    CONTAINS,
    CONTAINS_CENTROID,
    CROSSES,
    DISJOINT,
    ENVELOPES_INTERSECT,
    EQUALS,
    INTERSECTS,
    INTERSECTS_ENVELOPE,
    OVERLAPS,
    TOUCHES,
    WITHIN
}
