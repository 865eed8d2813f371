package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;

/**
 * Returns one page of the source cursor: the features from the page's (0-based) start index, at most
 * records-per-page of them.
 */
public final class PaginationCursor extends WrappingCursor
{
    public PaginationCursor(final ICursor cursor, final PageInfo pageInfo)
    {
        // The offset comes before the limit. Start 20 with 10 per page returns features 20 to 29.
        super(new LimitCursor(new OffsetCursor(cursor, pageInfo.getStartIndex()), pageInfo.getRecordsPerPage()));
    }
}
