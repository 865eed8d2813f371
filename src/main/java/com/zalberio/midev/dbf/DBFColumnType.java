package com.zalberio.midev.dbf;

public enum DBFColumnType
{
    CHAR, // Character string

    DATE, // Date in the format yyyymmdd

    FLOAT, // Floating point
    NUMERIC, // Numeric, integral when there are no decimals

    LOGICAL; // Logical

    /**
     * Maps a type code byte to a column type, either case; any other code throws
     * InvalidColumnTypeException.
     */
    public static DBFColumnType valueOf(final int c)
    {
        switch (c)
        {
            case 'C':
            case 'c':
                return CHAR;
            case 'D':
            case 'd':
                return DATE;
            case 'F':
            case 'f':
                return FLOAT;
            case 'L':
            case 'l':
                return LOGICAL;
            case 'N':
            case 'n':
                return NUMERIC;
        }

        throw new InvalidColumnTypeException((char) c);
    }
}
