/*
 * Carries the keys of the features to delete and an optional commit interval as a value object;
 * equality and hash combine both fields, so the same keys with interval 100 and with null are
 * different requests.
 */
package com.zalberio.midev.language.delete;

import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.language.IDelete;
import java.util.List;
import java.util.Objects;

/**
 * Deletes the features with the given primary keys, committing after each commit interval of features (null for the table's default).
 */
public final class PrimaryKeyDelete implements IDelete
{
    /**
     * The caller's list is kept by reference, so changing that list afterwards also changes this
     * delete's keys, equality and hash.
     */
    private final List<IKey> m_primaryKeys;

    private final Integer m_commitInterval;

    public PrimaryKeyDelete(List<IKey> primaryKeys, Integer commitInterval)
    {
        m_primaryKeys = primaryKeys;
        m_commitInterval = commitInterval;
    }

    public List<IKey> getPrimaryKeys()
    {
        return m_primaryKeys;
    }

    /**
     * May return null, so a caller that unboxes it to int must check for null first.
     */
    public Integer getCommitInterval()
    {
        return m_commitInterval;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final PrimaryKeyDelete other = (PrimaryKeyDelete) obj;
        return Objects.equals(m_primaryKeys, other.m_primaryKeys) && Objects.equals(m_commitInterval, other.m_commitInterval);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_primaryKeys, m_commitInterval);
    }

    @Override
    public String toString()
    {
        return "PrimaryKeyDelete{" + "primaryKeys=" + m_primaryKeys + ", " + "commitInterval=" + m_commitInterval + "}";
    }
}
