package com.zalberio.midev.data;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when features cannot all be updated; carries the number of features updated before the failure.
 */
public class FeatureUpdateException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int m_count;

    public FeatureUpdateException(Exception cause, int count)
    {
        // cause must not be null, since its message is read while building this one.
        super("Features could not be updated: " + cause.getMessage(), cause);
        m_count = count;
    }

    public int getCount()
    {
        return m_count;
    }
}
