package com.zalberio.midev.language.misql.parser;

/**
 * Thrown when MISQL text is not well formed.
 */
public class MISqlParseException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    private final int m_position;

    public MISqlParseException(String message, String text, int position)
    {
        // The message counts from 1 and the stored position from 0, so index 4 is reported as
        // position 5.
        super(message + " at position " + (position + 1) + " in: " + text);
        m_position = position;
    }

    /**
     * @return the index in the text where the error was found.
     */
    public int getPosition()
    {
        return m_position;
    }
}
