/*
 * Opens a table for the file data source layer when the definition is a
 * GeoPackageNamedTableDefinition whose file name ends in ".gpkg", ignoring case. It builds a
 * GeoPackage data source definition from the stored file name and the outer file data source
 * definition, opens that data source through the provider singleton, and asks it to open the named
 * table.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.file.IFileTableDefinitionHandler;

import java.io.File;

/**
 * Opens a GeoPackage table from a file table definition.
 */
public final class GeoPackageTableDefinitionHandler implements IFileTableDefinitionHandler {
    
    private static final String FILE_EXTENSION = ".gpkg";
    
    /** {@inheritDoc} */
    @Override
    public IDataSourceTable openTable(final FileDataSourceDefinition dataSourceDefinition, final IFileTableDefinition tableDefinition) {
        // Any other kind of definition yields null instead of an exception.
        if(!(tableDefinition instanceof GeoPackageNamedTableDefinition)) {
            return null;
        }
        final GeoPackageNamedTableDefinition geoPackageNamedTableDefinition = (GeoPackageNamedTableDefinition)tableDefinition;
        final File file = geoPackageNamedTableDefinition.getFile();
        // Checked on the resolved file's name, lowercased, so "Roads.GPKG" is accepted and
        // "roads.sqlite" yields null.
        if(!file.getName().toLowerCase().endsWith(FILE_EXTENSION)) {
            return null;
        }
        // The raw file name, not the resolved File, goes into the data source definition.
        final String fileName = geoPackageNamedTableDefinition.getFileName();
        final GeoPackageDataProvider dataProvider = GeoPackageDataProvider.getInstance();
        final GeoPackageDataSourceDefinition geoPackageDataSourceDefinition = dataProvider.createDataSourceDefinition(fileName, dataSourceDefinition);
        final GeoPackageDataSource dataSource = dataProvider.openDataSource(geoPackageDataSourceDefinition);
        return dataSource.openTable(geoPackageNamedTableDefinition);
    }
    
}
