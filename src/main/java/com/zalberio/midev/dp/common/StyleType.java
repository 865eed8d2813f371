package com.zalberio.midev.dp.common;

/**
 * How a table stores the style of its features (the rendition type of a map catalog entry).
 */
public enum StyleType
{
    /** No style column. */
    NONE(0),

    /** A column holding MapBasic style clauses. */
    MAPBASIC(1);

    private final int m_id;

    StyleType(int id)
    {
        m_id = id;
    }

    /**
     * Returns the numeric id ("0", "1"), as written into the map catalog's RENDITIONTYPE column.
     */
    @Override
    public String toString()
    {
        // Because this gives the id, use name() to get the constant's name; valueOf does not
        // accept this string.
        return Integer.toString(m_id);
    }
}
