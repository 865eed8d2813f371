package com.zalberio.midev.util;

/**
 * Makes ids that are unique for one generator: the prefix followed by 1, 2, 3, ...
 */
public final class IDGenerator
{
    /**
     * Never null; the constructor refuses a null prefix.
     */
    private final String m_prefix;

    private int m_next = 1;

    public IDGenerator(String prefix)
    {
        ArgumentValidator.assertNotNullReference("prefix", prefix);
        m_prefix = prefix;
    }

    /**
     * @return the next id, e.g. "id1", "id2" for the prefix "id"
     */
    public String nextID()
    {
        // Post-increment hands out the current number and then advances it.
        return m_prefix + m_next++;
    }
}
