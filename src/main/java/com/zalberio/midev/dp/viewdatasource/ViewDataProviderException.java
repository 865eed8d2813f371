package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.DataAccessException;

/**
 * A search a view table cannot run.
 */
public final class ViewDataProviderException extends DataAccessException
{
    private static final long serialVersionUID = 1L;

    /**
     * Instances are made only by the static methods below, which always throw.
     */
    private ViewDataProviderException(String message)
    {
        super(message);
    }

    /**
     * A view table takes filter searches only as a select list, without a filter.
     */
    public static void throwIllegalFilterTypeException(Class<?> filterType)
    {
        throw new ViewDataProviderException("A view table does not support the filter " + filterType.getName());
    }

    /**
     * Always throws; it never returns normally.
     */
    public static void throwIllegalSearchTypeException(Class<?> searchType)
    {
        throw new ViewDataProviderException("A view table does not support the search " + searchType.getName());
    }
}
