/*
 * Serves as the single shapefile data provider: the instance is created once and returned by
 * getInstance, and each openDataSource call builds a new data source over the given file
 * definition.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Reads shapefiles (.shp with its .shx, .dbf and .qix) as read-only tables.
 */
public final class ShapeDataProvider implements IFileDataProvider
{
    private static final ShapeDataProvider INSTANCE = new ShapeDataProvider();

    private ShapeDataProvider()
    {
    }

    public static ShapeDataProvider getInstance()
    {
        return INSTANCE;
    }

    public ShapeDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // A definition that is not a FileDataSourceDefinition fails here with a
        // ClassCastException; null is caught by the check above.
        return new ShapeDataSource((FileDataSourceDefinition) dataSourceDefinition);
    }

    public ShapeDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        return new ShapeDataSourceDefinition(connectionDefinition);
    }
}
