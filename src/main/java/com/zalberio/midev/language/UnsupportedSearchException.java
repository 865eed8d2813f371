package com.zalberio.midev.language;

/**
 * Thrown when a table is given a search it cannot run. The message is plain text.
 */
public class UnsupportedSearchException extends UnsupportedOperationException
{
    /**
     * Fixed, so the serialized form does not depend on a computed default.
     */
    private static final long serialVersionUID = 1L;

    public UnsupportedSearchException(String message)
    {
        super(message);
    }
}
