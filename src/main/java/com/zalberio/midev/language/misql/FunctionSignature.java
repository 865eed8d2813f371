/*
 * Holds the name, return type and argument list of one function overload as read-only data.
 * toString renders it as the name, the arguments in parentheses separated by commas, and then the
 * return type.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One overload of a MISQL function: its name, the type it returns and its arguments.
 */
public class FunctionSignature
{
    private final String m_name;

    private final AttributeType m_returnType;

    private final List<ArgumentSignature> m_arguments;

    public FunctionSignature(String name, AttributeType returnType, ArgumentSignature... arguments)
    {
        m_name = name;
        m_returnType = returnType;
        // The varargs array is cloned before it is wrapped, so later changes to the caller's array
        // do not reach this signature, and the wrapper makes the list read-only.
        m_arguments = Collections.unmodifiableList(Arrays.asList(arguments.clone()));
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeType getReturnType()
    {
        return m_returnType;
    }

    public List<ArgumentSignature> getArguments()
    {
        return m_arguments;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(m_name).append('(');
        for (int i = 0; i < m_arguments.size(); i++)
        {
            // The separator goes before every argument but the first; with no arguments the text
            // is the name, empty parentheses, a space and the return type.
            sb.append(i == 0 ? "" : ", ").append(m_arguments.get(i));
        }
        return sb.append(") ").append(m_returnType).toString();
    }
}
