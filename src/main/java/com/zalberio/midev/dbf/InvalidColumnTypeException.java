/*
 * Unchecked exception that DBFColumnType.valueOf throws for an unknown column type byte, keeping
 * that byte as a char.
 */
package com.zalberio.midev.dbf;

public final class InvalidColumnTypeException extends RuntimeException
{
    private final char m_type;

    public InvalidColumnTypeException(final char type)
    {
        super("Invalid column type for DBF: " + type);
        m_type = type;
    }

    public char getType()
    {
        return m_type;
    }
}
