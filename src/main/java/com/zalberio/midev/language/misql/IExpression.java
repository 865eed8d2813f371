package com.zalberio.midev.language.misql;

/**
 * An expression of the MapInfo SQL language.
 */
public interface IExpression
{
}
