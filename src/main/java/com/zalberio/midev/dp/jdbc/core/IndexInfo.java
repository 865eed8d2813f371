/*
 * Names an index, records whether it is unique, and gathers its ColumnInfo entries in a list that
 * starts empty.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.List;

final class IndexInfo
{
    private final String m_name;
    
    private final boolean m_unique;
    
    private final List<ColumnInfo> columnInfoList;

    IndexInfo(final String name, final boolean unique)
    {
        ArgumentValidator.assertNotNullReference("name", name);
        
        m_name = name;
        m_unique = unique;
        
        columnInfoList = new ArrayList<ColumnInfo>();
    }
    
    public String getName()
    {
        return m_name;
    }

    public boolean isUnique()
    {
        return m_unique;
    }

    public List<ColumnInfo> getColumnInfoList()
    {
        // The mutable list itself is returned, so callers fill in the columns by adding to it.
        return columnInfoList;
    }

}
