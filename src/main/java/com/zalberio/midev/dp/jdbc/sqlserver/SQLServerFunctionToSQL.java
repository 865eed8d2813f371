package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.generic.IFunctionToSQL;

/**
 * SQL Server functions: SUBSTRING(text, 1, n) for a prefix.
 */
final class SQLServerFunctionToSQL implements IFunctionToSQL
{
    @Override
    public String subString(final String attribute, final int length)
    {
        // SQL Server positions start at 1. For example, length 3 of "abcdef" gives "abc".
        return "SUBSTRING(" + attribute + ", 1, " + length + ')';
    }
}
