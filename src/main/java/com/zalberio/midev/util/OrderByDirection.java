package com.zalberio.midev.util;

/**
 * The direction of an ordering.
 */
@PublicAPI
public enum OrderByDirection
{
    ASCENDING("ASC"),
    DESCENDING("DESC");

    /**
     * These strings are what SQL built with the constants contains.
     */
    private final String m_keyword;

    OrderByDirection(String keyword)
    {
        m_keyword = keyword;
    }

    /** The SQL keyword of the direction (ASC or DESC), as SQL builders append it. */
    @Override
    public String toString()
    {
        return m_keyword;
    }
}
