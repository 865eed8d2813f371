package com.zalberio.midev.language.misql;

/**
 * Thrown when a function is given an argument of the wrong type.
 */
public class InvalidArgumentTypeException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param expectedType the name of the type the function takes
     * @param actualType the name of the type it was given
     */
    public InvalidArgumentTypeException(String expectedType, String actualType)
    {
        // Example: ("INTEGER", "STRING") gives "Invalid argument type: expected INTEGER, found
        // STRING".
        super("Invalid argument type: expected " + expectedType + ", found " + actualType);
    }
}
