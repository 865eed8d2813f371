package com.zalberio.midev.data;

import com.zalberio.midev.language.IUpdate;

/**
 * A data source table whose features can be updated.
 */
public interface IUpdateableDataSourceTable extends IDataSourceTable
{
    /**
     * Returns the number of features updated.
     */
    int update(IUpdate update);
}
