/*
 * Records an index's non-null name, its uniqueness flag and its columns, which are added through
 * the mutable sorted set returned by getColumnInfoList.
 */
package com.zalberio.midev.dp.jdbc.utils;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Describes an index on a table.
 */
public final class IndexInfo {
    private final String m_name;
    private final boolean m_unique;
    private final SortedSet<ColumnInfo> columnInfoList;

    public static final Comparator<ColumnInfo> COLUMN_INFO_COMPARATOR = new Comparator<ColumnInfo>() {
        @Override
        public int compare(ColumnInfo o1, ColumnInfo o2) {
            // Sorts by ascending ordinal position and never returns 0, so two columns at the same
            // position are both kept, the later-added one after the earlier. For example,
            // positions added as 3, 1, 2 iterate as 1, 2, 3.
            return o1.getOrdinalPosition() < o2.getOrdinalPosition() ? -1 : 1;
        }
    };

    public IndexInfo(String name, boolean unique) {
        ArgumentValidator.assertNotNullReference("name", name);
        m_name = name;
        m_unique = unique;
        columnInfoList = new TreeSet<>(COLUMN_INFO_COMPARATOR);
    }

    public String getName() {
        return m_name;
    }

    public boolean isUnique() {
        return m_unique;
    }

    /**
     * Returns the live set rather than a copy, so adding to it changes this index.
     */
    public SortedSet<ColumnInfo> getColumnInfoList() {
        return columnInfoList;
    }
}
