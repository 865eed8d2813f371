package com.zalberio.midev.language.filter;

/**
 * How an attribute is compared with a value or another attribute.
 */
public enum ComparisonOperator
{
    /**
     * Declaration order fixes the ordinals and the order of values() and ALL.
     */
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    GREATER_THAN_EQUAL_TO,
    LESS_THAN,
    LESS_THAN_EQUAL_TO;

    /**
     * Every operator, for capabilities that support them all.
     */
    public static final ComparisonOperator[] ALL = values();
}
