package com.zalberio.midev.language.misql;

/**
 * Resolves the identifiers of an expression (column names, functions...).
 */
public interface IResolver
{
    /**
     * Returns the expression with what this resolver knows resolved.
     */
    IExpression resolve(IExpression expression);
}
