/*
 * Identifies a shapefile data source by its file connection and names the shared shapefile
 * provider as the one that opens it.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

/**
 * A data source of shapefiles.
 */
public final class ShapeDataSourceDefinition extends FileDataSourceDefinition
{
    public ShapeDataSourceDefinition()
    {
        // The no-argument form passes a null connection definition.
        this(null);
    }

    public ShapeDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        super(connectionDefinition);
    }

    @Override
    public IDataProvider getDataProvider()
    {
        return ShapeDataProvider.getInstance();
    }
}
