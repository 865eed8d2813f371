/*
 * Holds a column name and its ordinal position as immutable values; IndexInfo collects these in
 * its column list.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.util.ArgumentValidator;

final class ColumnInfo
{
    private final String m_name;
    
    private final int m_ordinalPosition;

    ColumnInfo(final String name, final int ordinalPosition)
    {
        ArgumentValidator.assertNotNullReference("name", name);
        
        m_name = name;
        // The ordinal position is stored as given, with no range check.
        m_ordinalPosition = ordinalPosition;
    }

    public String getName()
    {
        return m_name;
    }

    public int getOrdinalPosition()
    {
        return m_ordinalPosition;
    }
    
}
