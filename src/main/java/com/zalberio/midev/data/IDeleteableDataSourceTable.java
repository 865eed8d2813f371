package com.zalberio.midev.data;

import com.zalberio.midev.language.IDelete;

/**
 * A data source table whose features can be deleted.
 */
public interface IDeleteableDataSourceTable extends IDataSourceTable
{
    /**
     * Returns the number of features deleted.
     */
    int delete(IDelete delete);
}
