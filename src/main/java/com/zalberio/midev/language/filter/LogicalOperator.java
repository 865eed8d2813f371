package com.zalberio.midev.language.filter;

/**
 * How the operands of a logical filter are combined.
 */
public enum LogicalOperator
{
    AND,
    OR,
    /**
     * Negates a single operand, as LogicalFilter describes.
     */
    NOT;

    /**
     * Every operator, for capabilities that support them all.
     */
    public static final LogicalOperator[] ALL = values();
}
