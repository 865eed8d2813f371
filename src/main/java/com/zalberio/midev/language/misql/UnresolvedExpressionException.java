package com.zalberio.midev.language.misql;

/**
 * Thrown when an identifier names no column, pseudocolumn, operator or function (with arguments
 * of the given types), or when an unresolved identifier is evaluated.
 */
public class UnresolvedExpressionException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    public UnresolvedExpressionException(String identifier)
    {
        // This is unchecked, as an IllegalArgumentException, and the message carries the
        // identifier as given.
        super("Cannot resolve identifier: " + identifier);
    }
}
