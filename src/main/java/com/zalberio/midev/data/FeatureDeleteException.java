package com.zalberio.midev.data;

import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when features cannot all be deleted; carries the number of features deleted before the failure.
 */
public class FeatureDeleteException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    private final int m_count;

    public FeatureDeleteException(Exception cause, int count)
    {
        // cause must not be null: its message is read here, so a null cause throws a
        // NullPointerException.
        super("Features could not be deleted: " + cause.getMessage(), cause);
        m_count = count;
    }

    /**
     * Deletions made before the failure, so a caller can tell partial progress from none.
     */
    public int getCount()
    {
        return m_count;
    }
}
