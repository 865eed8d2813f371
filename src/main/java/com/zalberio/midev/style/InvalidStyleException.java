package com.zalberio.midev.style;

/**
 * Thrown when a style, or a value a style is built from such as a colour, is not valid.
 */
public class InvalidStyleException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so methods may throw it without declaring it.
     */
    public InvalidStyleException(String message)
    {
        super(message);
    }

    public InvalidStyleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
