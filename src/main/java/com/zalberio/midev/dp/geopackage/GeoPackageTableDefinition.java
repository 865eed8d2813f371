package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * User-facing description of a table in a GeoPackage file. The file name is required; the table
 * name, schema and column hints are optional.
 */
public class GeoPackageTableDefinition implements ITableDefinition {
    private String m_tableName;
    private String m_schema;
    private String m_fileName;
    private List<ColumnHint> m_colHints;
    
    /**
     * Construct a new GeoPackage table definition
     *
     * @param filename - The pathname of the GeoPackage table
     * @throws IllegalArgumentException if the filename is null
     */
    public GeoPackageTableDefinition(final String filename) {
        // Only the constructor checks for null. setFileName accepts null.
        ArgumentValidator.assertNotNullReference("filename", filename);
        m_fileName = filename;
    }
    
    @Override
    public IDataProvider getDataProvider() {
        return GeoPackageDataProvider.getInstance();
    }
    
    /**
     * @return the name of the table
     */
    public String getName() {
        return m_tableName;
    }
    
    /**
     * @param tableName name of the table
     */
    public void setName(final String tableName) {
        m_tableName = tableName;
    }
    
    /**
     * @return the GeoPackage Filename
     */
    public String getFileName() {
        return m_fileName;
    }
    
    /**
     * @param filename Fully qualified GeoPackage filename
     */
    public void setFileName(final String filename) {
        m_fileName = filename;
    }
    
    /**
     * @return the column hints for this definition
     */
    public List<ColumnHint> getColHints() {
        return m_colHints;
    }
    
    public void setColHints(final List<ColumnHint> colHints) {
        m_colHints = colHints;
    }
    
    /**
     * Returns the table's schema
     * @return the tableSchema
     */
    public String getSchema() {
        return m_schema;
    }
    
    /**
     * Sets the table's schema
     * @param tableSchema the table's schema
     */
    public void setSchema(final String tableSchema) {
        this.m_schema = tableSchema;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        // The exact class must match, so a subclass instance never equals a
        // GeoPackageTableDefinition.
        if (o == null || getClass() != o.getClass())
            return false;
        
        final GeoPackageTableDefinition that = (GeoPackageTableDefinition) o;
        
        if (!Objects.equals(m_fileName, that.m_fileName))
            return false;
        if (!Objects.equals(m_tableName, that.m_tableName))
            return false;
        
        if (!Objects.equals(m_schema, that.m_schema))
            return false;
        
        // Hints are compared as sets of equal size, so order does not matter. When either side has
        // null hints, the result is true only if both sides have null hints.
        if (m_colHints != null && that.m_colHints != null) {
            return m_colHints.size() == that.m_colHints.size() && m_colHints.containsAll(that.m_colHints) && that.m_colHints.containsAll(m_colHints);
        }
        return m_colHints == that.m_colHints;
    }
    
    @Override
    public int hashCode() {
        // The hash uses only the hints, taken as a set, since equals ignores their order; so this
        // stays consistent with equals.
        return m_colHints == null ? 0 : new HashSet<ColumnHint>(m_colHints).hashCode();
    }
}
