package com.zalberio.midev.language.misql;

/**
 * Turns identifiers of an expression into what they name (attributes, functions...).
 */
public interface IResolver
{
    /**
     * @return the resolved expression, the expression itself when this resolver does not know
     *         it, or null when it names nothing this resolver can build.
     */
    IExpression resolve(IExpression expression);
}
