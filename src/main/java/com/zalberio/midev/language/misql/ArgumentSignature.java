package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;

/**
 * An argument of a function signature: a name, a type and, for an optional argument, the value
 * used when it is left out.
 */
public class ArgumentSignature
{
    private final String m_name;

    private final AttributeType m_type;

    private final IExpression m_defaultValue;

    public ArgumentSignature(String name, AttributeType type)
    {
        this(name, type, null);
    }

    /**
     * @param defaultValue the value of the argument when it is left out; null for a required
     *        argument
     */
    public ArgumentSignature(String name, AttributeType type, IExpression defaultValue)
    {
        m_name = name;
        m_type = type;
        m_defaultValue = defaultValue;
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeType getType()
    {
        return m_type;
    }

    /**
     * @return true when the argument may be left out.
     */
    public boolean getOptional()
    {
        // Optionality is not a separate flag. An argument is optional exactly when it has a
        // default.
        return m_defaultValue != null;
    }

    /**
     * @return the value of the argument when it is left out, or null for a required argument.
     */
    public IExpression getDefaultValue()
    {
        return m_defaultValue;
    }

    @Override
    public String toString()
    {
        return m_name + " " + m_type;
    }
}
