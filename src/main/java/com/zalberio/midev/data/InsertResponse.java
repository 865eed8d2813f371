package com.zalberio.midev.data;

import com.zalberio.midev.feature.IKey;

import java.util.List;

/**
 * The result of an insert: the keys of the inserted features and how many were inserted.
 */
public final class InsertResponse
{
    private final List<IKey> m_keys;

    private final int m_count;

    public InsertResponse(List<IKey> keys, int count)
    {
        // The keys are kept as given and not copied. The count is stored apart and is never
        // checked against keys.size().
        m_keys = keys;
        m_count = count;
    }

    public List<IKey> getKeys()
    {
        return m_keys;
    }

    public int getCount()
    {
        return m_count;
    }
}
