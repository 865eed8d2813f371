package com.zalberio.midev.language.misql;

/**
 * Whether an expression's value depends on the feature it is evaluated for.
 */
public enum ExpressionType
{
    /** The value is the same for every feature. */
    CONSTANT,
    /** The value depends on the feature. */
    FEATURE_VALUED
}
