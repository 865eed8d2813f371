package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataProvider;

/**
 * A data provider whose data sources are directories of files.
 */
public interface IFileDataProvider extends IDataProvider
{
    /**
     * The connection definition is passed through unchanged and may be null.
     */
    FileDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition);
}
