/*
 * Opens a shapefile table through the shape data provider's shared instance: the data source is
 * opened first, then the table is opened in it. Any other kind of definition returns null instead
 * of throwing.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinitionHandler;

/**
 * Opens shapefile tables for the file data provider.
 */
public final class ShapeTableDefinitionHandler implements IFileTableDefinitionHandler
{
    public IDataSourceTable openTable(FileDataSourceDefinition dataSourceDefinition, IFileTableDefinition tableDefinition)
    {
        if (!(tableDefinition instanceof ShapeTableDefinition))
        {
            return null;
        }
        return ShapeDataProvider.getInstance().openDataSource(dataSourceDefinition).openTable(tableDefinition);
    }
}
