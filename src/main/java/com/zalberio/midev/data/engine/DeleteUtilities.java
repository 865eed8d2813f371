package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.delete.FilterDelete;
import com.zalberio.midev.language.filter.FilterSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs deletes: by tables that take them, else a {@link FilterDelete} as the removal of each
 * feature its filter finds.
 */
public final class DeleteUtilities
{
    private DeleteUtilities()
    {
    }

    /**
     * @return the number of features deleted.
     * @throws UnsupportedOperationException if the table can take neither the delete nor removals.
     */
    public static int delete(final IDataSourceTable table, final IDelete delete)
    {
        // A table with its own delete takes any IDelete, not only FilterDelete.
        if (table instanceof IDeleteableDataSourceTable)
        {
            return ((IDeleteableDataSourceTable) table).delete(delete);
        }
        // Otherwise, only a FilterDelete on a table whose metadata supports remove is run, one
        // feature at a time.
        if (!(delete instanceof FilterDelete) || !table.getMetadata().supportsRemove())
        {
            throw new UnsupportedOperationException("Table is not deleteable.");
        }
        // All matches are collected and the cursor disposed before anything is removed, so no
        // removal happens while the cursor is still being read.
        final List<IFeature> doomed = new ArrayList<>();
        final ICursor cursor = SearchUtilities.search(table,
                new FilterSearch(new String[] {"*"}, ((FilterDelete) delete).getFilter(), null), null);
        try
        {
            while (cursor.hasNext())
            {
                // Copies are stored because the features are used after the cursor is disposed.
                doomed.add(cursor.next().getCopy());
            }
        }
        finally
        {
            cursor.dispose();
        }
        for (IFeature feature : doomed)
        {
            table.remove(feature);
        }
        // This counts the features found and passed to remove.
        return doomed.size();
    }
}
