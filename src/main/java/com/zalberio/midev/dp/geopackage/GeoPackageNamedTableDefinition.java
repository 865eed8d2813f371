/*
 * Describes one named table inside a GeoPackage file for the JDBC layer. It wraps the schema and
 * table name in an entity description for JDBCNamedTableDefinition and works out which file the
 * table lives in. Everything is fixed at construction: the provider is the GeoPackageDataProvider
 * singleton and the entity type is TABLE. The resolved File is what
 * GeoPackageTableDefinitionHandler checks for the extension, while the raw file name string is
 * kept apart and used to build the data source definition.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;

import java.io.File;
import java.util.List;

public final class GeoPackageNamedTableDefinition extends JDBCNamedTableDefinition implements IFileTableDefinition {
    
    /**
     * Entity type given to every description built here, so these definitions always present
     * themselves as plain tables.
     */
    static final String ENTITY_TYPE_TABLE = "TABLE";
    
    /**
     * Directory passed in, kept as given even when it played no part in resolving m_file.
     */
    private final File m_directory;
    private final String m_tableName;
    /**
     * Unresolved name as supplied; may be relative, unlike m_file.
     */
    private final String m_fileName;
    private final File m_file;
    
    /**
     * Package-private, so instances are created only from within this package.
     */
    GeoPackageNamedTableDefinition(final File directory,
                                   final String fileName,
                                   final String schema,
                                   final String tableName,
                                   final IJDBCMetadataBuilder tableMetadataBuilder,
                                   final FilterToSQL filterToSql,
                                   final IFilterExecutor filterExecutor,
                                   final IAggregationExecutor aggregationExecutor,
                                   final List<ColumnHint> hints,
                                   final boolean isReadOnly, 
                                   final boolean isVolatile) {
        // The superclass is built first with a description made from schema and table name; the
        // file fields below do not feed into it.
        super(GeoPackageDataProvider.getInstance(),
              buildDataSourceEntityDescription(schema, tableName),
              tableMetadataBuilder,
              filterToSql, filterExecutor, aggregationExecutor,
              hints, null,
              isReadOnly, isVolatile
              );
        this.m_directory = directory;
        this.m_tableName = tableName;
        this.m_fileName = fileName;
        // A relative name is resolved against the directory, while an absolute name or a null
        // directory leaves it as given: directory "/data" with "roads.gpkg" gives
        // "/data/roads.gpkg", but "/tmp/a.gpkg" stays "/tmp/a.gpkg".
        File file = new File(fileName);
        if(directory != null && !file.isAbsolute()) {
            file = new File(directory, file.getPath());
        }
        this.m_file = file;
    }
    
    @Override
    public IJDBCDataProvider getDataProvider() {
        return super.getDataProvider();
    }
    
    public File getFile() {
        return m_file;
    }
    
    /**
     * Returns the table name given to the constructor, the same value used as the entity name in
     * the description.
     */
    @Override
    public String getName() {
        return m_tableName;
    }
    
    public File getDirectory() {
        return m_directory;
    }
    
    public String getFileName() {
        return m_fileName;
    }
    
    /**
     * Equality and hashing come from JDBCNamedTableDefinition, so the fields declared here are not
     * compared directly.
     */
    @Override
    public boolean equals(final Object o) {
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    private static DataSourceEntityDescription buildDataSourceEntityDescription(final String schema, final String tableName) {
        // The namespace has a null first part and the schema as its second, so only the schema
        // qualifies the table.
        final DataSourceNamespace namespace = new DataSourceNamespace(null, schema);
        return new DataSourceEntityDescription(namespace, tableName, ENTITY_TYPE_TABLE);
    }
    
}
