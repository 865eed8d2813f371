/*
 * Guards method arguments with static checks that either return normally or throw
 * IllegalArgumentException with a message that starts with the given argument name. The emptiness
 * and type checks call assertNotNullReference first, so a null argument gets the "must not be
 * null" message rather than a NullPointerException. The range checks take doubles, so int, long
 * and float arguments widen to double, and the message prints the bounds in double form.
 */
package com.zalberio.midev.util;

import java.util.Collection;
import java.util.Map;

/**
 * Checks method arguments; each check throws {@link IllegalArgumentException} naming the argument.
 */
public final class ArgumentValidator
{
    /**
     * Private so the class cannot be instantiated and only its static checks are used.
     */
    private ArgumentValidator()
    {
    }

    public static void assertNotNullReference(String name, Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void assertNotEmptyString(String name, String value)
    {
        assertNotNullReference(name, value);
        // The null check above must come first; without it a null string would fail here with
        // NullPointerException instead of the named message.
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static void assertNotEmpty(String name, Collection<?> value)
    {
        assertNotNullReference(name, value);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static void assertNotEmpty(String name, Map<?, ?> value)
    {
        assertNotNullReference(name, value);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    public static void assertNotEmpty(String name, Object[] value)
    {
        assertNotNullReference(name, value);
        if (value.length == 0)
        {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /** Checks min &lt;= value &lt;= max. */
    public static void assertNotOutOfRange(String name, double value, double min, double max)
    {
        // The check is negated rather than written as value < min || value > max, so NaN, which
        // fails every comparison, also throws. For example, value NaN with min 0 and max 1 gives
        // "must be in [0.0, 1.0]: NaN".
        if (!(value >= min && value <= max))
        {
            throw new IllegalArgumentException(name + " must be in [" + min + ", " + max + "]: " + value);
        }
    }

    /** Checks min &lt;= value. */
    public static void assertNotOutOfRangeMinimum(String name, double value, double min)
    {
        // Negated for the same reason, so NaN is rejected here too.
        if (!(value >= min))
        {
            throw new IllegalArgumentException(name + " must be at least " + min + ": " + value);
        }
    }

    /** Checks min &lt; value. */
    public static void assertNotOutOfRangeStrictMinimum(String name, double value, double min)
    {
        if (!(value > min))
        {
            throw new IllegalArgumentException(name + " must be greater than " + min + ": " + value);
        }
    }

    /** Checks value &lt; max. */
    public static void assertNotOutOfRangeStrictMaximum(String name, double value, double max)
    {
        if (!(value < max))
        {
            throw new IllegalArgumentException(name + " must be less than " + max + ": " + value);
        }
    }

    public static void assertExpectedType(String name, Object value, Class<?> expected)
    {
        assertNotNullReference(name, value);
        // Subclasses and implementations of expected pass, so an Integer passes a check against
        // Number.
        if (!expected.isInstance(value))
        {
            // The message names the runtime class, e.g. "x must be a java.lang.Number:
            // java.lang.String".
            throw new IllegalArgumentException(name + " must be a " + expected.getName() + ": " + value.getClass().getName());
        }
    }
}
