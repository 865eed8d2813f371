/*
 * Builds a call that takes the first characters of a column. The default function name is
 * SUBSTRING, and the second constructor lets a dialect supply its own.
 */
package com.zalberio.midev.dp.jdbc.generic;

/**
 * Default Implementation of IFunctionToSQL.
 * 
 */
public final class GenericFunctionToSQL implements IFunctionToSQL
{
    private String m_substring_function_name;
    
    /**
     * Constructor.
     */
    public GenericFunctionToSQL()
    {
        this("SUBSTRING");
    }
    
    /**
     * Constructor.
     */
    public GenericFunctionToSQL(String substringfunc)
    {
        m_substring_function_name = substringfunc;
    }
    
    @Override
    public String subString( String attribute, int length)
    {
        // Always starts at position 1. subString("\"gh\"", 5) gives SUBSTRING("gh", 1, 5).
        return m_substring_function_name +'('+attribute+", 1, " + length + ')';
    }
}
