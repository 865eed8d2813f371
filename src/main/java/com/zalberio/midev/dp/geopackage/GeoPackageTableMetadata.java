/*
 * Presents a GeoPackage table's metadata by wrapping JDBC table metadata while holding its own
 * attribute definitions and primary key metadata. Those two values come in through the constructor
 * and are returned as given, never read from the wrapped object. Every other query, the updater
 * and setDefaultView are forwarded to the wrapped metadata. The wrapper therefore adds no state
 * beyond those two values.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataUpdater;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.List;
import java.util.Map;

final class GeoPackageTableMetadata implements IJDBCTableMetadata, IUpdateableTableMetadata {
    
    /**
     * Target of every method here except getAttributeDefinitions and getPrimaryKeyMetadata.
     */
    private final IJDBCTableMetadata m_jdbcTableMetadata;
    /**
     * May differ from the wrapped metadata's own attribute definitions; callers of this class see
     * only this collection.
     */
    private final AttributeDefinitionCollection m_attributeDefinitions;
    /**
     * Returned from getPrimaryKeyMetadata in place of the wrapped metadata's key.
     */
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    
    /**
     * Package-private; the three values are stored as given, with no checks here.
     */
    GeoPackageTableMetadata(final IJDBCTableMetadata jdbcTableMetadata,
                            final AttributeDefinitionCollection attributeDefinitions,
                            final PrimaryKeyMetadata primaryKeyMetadata) {
        this.m_jdbcTableMetadata = jdbcTableMetadata;
        this.m_attributeDefinitions = attributeDefinitions;
        this.m_primaryKeyMetadata = primaryKeyMetadata;
    }
    
    /**
     * Answered from the collection given at construction, not from the wrapped metadata.
     */
    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }
    
    /**
     * Column hints are taken from the wrapped metadata.
     */
    @Override
    public List<ColumnHint> getColumnHints() {
        return m_jdbcTableMetadata.getColumnHints();
    }
    
    @Override
    public JDBCIndex getIndex(final String attributeName) {
        return m_jdbcTableMetadata.getIndex(attributeName);
    }
    
    @Override
    public boolean isCRUDSynchronized() {
        return m_jdbcTableMetadata.isCRUDSynchronized();
    }
    
    /**
     * The updater is the wrapped metadata's, so updates through it act on that object, not on this
     * wrapper's two held values.
     */
    @Override
    public IJDBCMetadataUpdater getMetadataUpdater() {
        return m_jdbcTableMetadata.getMetadataUpdater();
    }
    
    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        return m_jdbcTableMetadata.getSupportedLanguages();
    }
    
    @Override
    public Map<CursorProperties, Object> getSupportedCursorProperties() {
        return m_jdbcTableMetadata.getSupportedCursorProperties();
    }
    
    @Override
    public boolean isIndexed(final String attributeName) {
        return m_jdbcTableMetadata.isIndexed(attributeName);
    }
    
    @Override
    public CharSet getCharSet(final String attributeName) {
        return m_jdbcTableMetadata.getCharSet(attributeName);
    }
    
    /**
     * Writes go to the wrapped metadata, so getDefaultView on this wrapper reads back the same
     * view.
     */
    @Override
    public void setDefaultView(final String geometryAttributeName, final Envelope view) {
        m_jdbcTableMetadata.setDefaultView(geometryAttributeName, view);
    }
    
    @Override
    public boolean isReadOnly() {
        return m_jdbcTableMetadata.isReadOnly();
    }
    
    @Override
    public Collection<String> getNames() {
        return m_jdbcTableMetadata.getNames();
    }
    
    @Override
    public String getDescription() {
        return m_jdbcTableMetadata.getDescription();
    }
    
    /**
     * Count and whether it is known both come from the wrapped metadata, so the two stay
     * consistent with each other.
     */
    @Override
    public boolean isCountKnown() {
        return m_jdbcTableMetadata.isCountKnown();
    }
    
    @Override
    public long getCount() {
        return m_jdbcTableMetadata.getCount();
    }
    
    @Override
    public Envelope getEnvelope(final String geometryAttributeName) {
        return m_jdbcTableMetadata.getEnvelope(geometryAttributeName);
    }
    
    @Override
    public Envelope getDefaultView(final String geometryAttributeName) {
        return m_jdbcTableMetadata.getDefaultView(geometryAttributeName);
    }
    
    /**
     * Geometry type answers for a given geometry attribute all come from the wrapped metadata.
     */
    @Override
    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName) {
        return m_jdbcTableMetadata.isPredominantGeometryTypeKnown(geometryAttributeName);
    }
    
    @Override
    public GeometryType getPredominantGeometryType(final String geometryAttributeName) {
        return m_jdbcTableMetadata.getPredominantGeometryType(geometryAttributeName);
    }
    
    /**
     * The MVL results for point, line, area and text geometries are returned as the wrapped
     * metadata gives them.
     */
    @Override
    public MVL hasPointGeometries(final String geometryAttributeName) {
        return m_jdbcTableMetadata.hasPointGeometries(geometryAttributeName);
    }
    
    @Override
    public MVL hasLineGeometries(final String geometryAttributeName) {
        return m_jdbcTableMetadata.hasLineGeometries(geometryAttributeName);
    }
    
    @Override
    public MVL hasAreaGeometries(final String geometryAttributeName) {
        return m_jdbcTableMetadata.hasAreaGeometries(geometryAttributeName);
    }
    
    @Override
    public MVL hasTextGeometries(final String geometryAttributeName) {
        return m_jdbcTableMetadata.hasTextGeometries(geometryAttributeName);
    }
    
    /**
     * Support for add, remove and update is answered entirely by the wrapped metadata.
     */
    @Override
    public boolean supportsAdd() {
        return m_jdbcTableMetadata.supportsAdd();
    }
    
    @Override
    public boolean supportsRemove() {
        return m_jdbcTableMetadata.supportsRemove();
    }
    
    @Override
    public Metadata getMetadata() {
        return m_jdbcTableMetadata.getMetadata();
    }
    
    /**
     * Returns the key given at construction, not the wrapped metadata's.
     */
    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }
    
    @Override
    public boolean supportsUpdate() {
        return m_jdbcTableMetadata.supportsUpdate();
    }
    
}
