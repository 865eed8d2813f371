package com.zalberio.midev.feature.util;

/**
 * The result of comparing two values.
 */
public enum CompareResult {
    /**
     * Only the first three give an order; code that sorts must handle NOT_EQUAL apart.
     */
    LESS_THAN,
    EQUAL,
    GREATER_THAN,
    /**
     * The values differ but have no order (geometries, styles, rasters), or cannot be compared.
     */
    NOT_EQUAL
}
