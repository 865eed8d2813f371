package com.zalberio.midev.data;

import java.util.Map;

/**
 * One page of a search result: the zero-based index of its first record and the number of records per page.
 */
public final class PageInfo
{
    private final int m_startIndex;

    private final int m_recordsPerPage;

    /**
     * Nothing is checked: a negative start or page size is kept as given.
     */
    public PageInfo(int startIndex, int recordsPerPage)
    {
        m_startIndex = startIndex;
        m_recordsPerPage = recordsPerPage;
    }

    /**
     * The page asked for in the cursor properties of a search (the value of {@link CursorProperties#PAGEABLE}),
     * or null when none is asked for.
     */
    public static PageInfo getPageInfo(Map<CursorProperties, Object> cursorProperties)
    {
        Object value = cursorProperties == null ? null : cursorProperties.get(CursorProperties.PAGEABLE);
        // Any other kind of value under PAGEABLE is treated as no page, and so is a null map.
        return value instanceof PageInfo ? (PageInfo) value : null;
    }

    public int getStartIndex()
    {
        return m_startIndex;
    }

    public int getRecordsPerPage()
    {
        return m_recordsPerPage;
    }

    /**
     * The index just past the last record of the page.
     */
    public int getEndIndex()
    {
        // Start 20 with 10 per page gives 30. A very large sum overflows int, and nothing checks
        // for it.
        return m_startIndex + m_recordsPerPage;
    }
}
