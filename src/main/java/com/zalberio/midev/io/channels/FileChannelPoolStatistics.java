/*
 * Holds a fixed snapshot of a file-channel pool's current gauges, lifetime counters and timing
 * figures. Only code in this package can build one, through the constructor, and each getter
 * returns its stored value unchanged, so the object never alters after construction.
 */
package com.zalberio.midev.io.channels;

import java.io.Serializable;

public class FileChannelPoolStatistics implements Serializable
{
    /**
     * Current counts are ints, while the cumulative counters and times below are longs.
     */
    private final int m_numActive;
    private final int m_numIdle;

    private final long m_borrowedCount;
    private final long m_returnedCount;
    private final long m_createdCount;
    private final long m_destroyedCount;
    private final long m_destroyedByEvictorCount;
    private final long m_destroyedByBorrowValidationCount;

    private final long m_meanActiveTimeMillis;
    private final long m_meanIdleTimeMillis;
    private final long m_meanBorrowWaitTimeMillis;
    private final long m_maxBorrowWaitTimeMillis;

    /**
     * Arguments are positional and ten of them are longs, so swapping two of them still compiles
     * and silently puts each value under the other's getter; keep the call sites in this exact
     * order.
     */
    FileChannelPoolStatistics(final int numActive,
                              final int numIdle,
                              final long borrowedCount,
                              final long returnedCount,
                              final long createdCount,
                              final long destroyedCount,
                              final long destroyedByEvictorCount,
                              final long destroyedByBorrowValidationCount,
                              final long meanActiveTimeMillis,
                              final long meanIdleTimeMillis,
                              final long meanBorrowWaitTimeMillis,
                              final long maxBorrowWaitTimeMillis)
    {
        // Nothing is checked here: negative numbers, or eviction and validation counts larger than
        // the destroyed count, are stored as given.
        m_numActive = numActive;
        m_numIdle = numIdle;
        m_borrowedCount = borrowedCount;
        m_returnedCount = returnedCount;
        m_createdCount = createdCount;
        m_destroyedCount = destroyedCount;
        m_destroyedByEvictorCount = destroyedByEvictorCount;
        m_destroyedByBorrowValidationCount = destroyedByBorrowValidationCount;
        m_meanActiveTimeMillis = meanActiveTimeMillis;
        m_meanIdleTimeMillis = meanIdleTimeMillis;
        m_meanBorrowWaitTimeMillis = meanBorrowWaitTimeMillis;
        m_maxBorrowWaitTimeMillis = maxBorrowWaitTimeMillis;
    }

    public int getNumActive()
    {
        return m_numActive;
    }

    public int getNumIdle()
    {
        return m_numIdle;
    }

    public long getBorrowedCount()
    {
        return m_borrowedCount;
    }

    public long getReturnedCount()
    {
        return m_returnedCount;
    }

    public long getCreatedCount()
    {
        return m_createdCount;
    }

    public long getDestroyedCount()
    {
        return m_destroyedCount;
    }

    public long getDestroyedByEvictorCount()
    {
        return m_destroyedByEvictorCount;
    }

    public long getDestroyedByBorrowValidationCount()
    {
        return m_destroyedByBorrowValidationCount;
    }

    public long getMeanActiveTimeMillis()
    {
        return m_meanActiveTimeMillis;
    }

    public long getMeanIdleTimeMillis()
    {
        return m_meanIdleTimeMillis;
    }

    public long getMeanBorrowWaitTimeMillis()
    {
        return m_meanBorrowWaitTimeMillis;
    }

    public long getMaxBorrowWaitTimeMillis()
    {
        return m_maxBorrowWaitTimeMillis;
    }
}
