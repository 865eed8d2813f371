/*
 * Immutable pair of a non-null column name and its ordinal position, with equality and hashing
 * over both values.
 */
package com.zalberio.midev.dp.jdbc.utils;

import com.zalberio.midev.util.ArgumentValidator;

public final class ColumnInfo {
    private final String m_name;
    private final int m_ordinalPosition;

    public ColumnInfo(String name, int ordinalPosition) {
        ArgumentValidator.assertNotNullReference("name", name);
        m_name = name;
        m_ordinalPosition = ordinalPosition;
    }

    public String getName() {
        return m_name;
    }

    public int getOrdinalPosition() {
        return m_ordinalPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ColumnInfo that = (ColumnInfo) o;

        // Equality needs both fields to match; comparing the int position first avoids the string
        // comparison when positions differ.
        if (m_ordinalPosition != that.m_ordinalPosition) {
            return false;
        }
        return m_name.equals(that.m_name);
    }

    @Override
    public int hashCode() {
        // For example, a name hashing to 10 at position 2 gives 31 * 10 + 2 = 312.
        int result = m_name.hashCode();
        result = 31 * result + m_ordinalPosition;
        return result;
    }
}
