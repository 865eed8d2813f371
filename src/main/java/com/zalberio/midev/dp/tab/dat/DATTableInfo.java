package com.zalberio.midev.dp.tab.dat;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.util.List;

/**
 * The columns of a table's attribute file, as attribute definitions named by the .tab.
 */
public final class DATTableInfo
{
    private final List<IAttributeDefinition> m_columns;

    /**
     * The list is kept as given. Its index order is the order in which NativeTableHandler appends
     * the columns.
     */
    public DATTableInfo(List<IAttributeDefinition> columns)
    {
        m_columns = columns;
    }

    public int getColumnCount()
    {
        return m_columns.size();
    }

    public IAttributeDefinition getColumnInfo(int index)
    {
        return m_columns.get(index);
    }
}
