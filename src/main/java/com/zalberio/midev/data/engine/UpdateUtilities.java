package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.language.IUpdate;

/**
 * Runs updates on tables that take them.
 */
public final class UpdateUtilities
{
    /**
     * Only static helpers; no instances.
     */
    private UpdateUtilities()
    {
    }

    /**
     * @return the number of features updated.
     * @throws UnsupportedOperationException if the table does not take updates.
     */
    public static int update(final IDataSourceTable table, final IUpdate update)
    {
        // Tables that take no updates are turned away here rather than by a cast failure.
        if (!(table instanceof IUpdateableDataSourceTable))
        {
            throw new UnsupportedOperationException("Table is not updateable.");
        }
        return ((IUpdateableDataSourceTable) table).update(update);
    }
}
