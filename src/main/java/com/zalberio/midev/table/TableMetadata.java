/*
 * Metadata for the Table wrapper: the superclass keeps the read-only flag and the base
 * description, and nearly every other query is forwarded to the base table's metadata. Two answers
 * are its own. The languages map is the search engine's shared supported set, and every cursor
 * property is reported as supported. Geohash index metadata and update support are taken from the
 * base only when its metadata implements the matching interface; otherwise they are null and
 * false.
 */
package com.zalberio.midev.table;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.GeoHashIndexMetadata;
import com.zalberio.midev.data.ISpatialIndexMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Table MetaData
 */
public final class TableMetadata extends AbstractTableMetadata implements ISpatialIndexMetadata {

    /**
     * Base metadata that most getters and setDefaultView forward to.
     */
    private final ITableMetadata m_baseTblMD;
    /**
     * Unmodifiable map of every CursorProperties constant to true, returned as is to each caller.
     */
    private final Map<CursorProperties,Object> m_cursorCapabilities;

    /**
     * Package-private, so instances are made in this package, as Table.init does with its computed
     * read-only flag.
     */
    TableMetadata( boolean isReadOnly, ITableMetadata baseTableMetadata) {
        super( isReadOnly, baseTableMetadata.getDescription());
        m_baseTblMD = baseTableMetadata;
        
        // Sized to the number of constants, since each one gets an entry.
        final HashMap<CursorProperties,Object> cursorCapabilities = new HashMap<CursorProperties,Object>(CursorProperties.values().length);

        for( CursorProperties cursorProperty : CursorProperties.values()) {
            cursorCapabilities.put(cursorProperty, true); // mark every cursor property as supported
        }

        // Wrapped so callers of getSupportedCursorProperties cannot change the shared map.
        m_cursorCapabilities = Collections.unmodifiableMap(cursorCapabilities);
    }

    /**
     * Gets all the languages supported by this table. The map will be empty if this table
     * does not support any languages.
     *
     * @return a map of all the supported languages with their corresponding capabilities
     */
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        // The same engine-wide map for every table, whatever the base table supports.
        return SearchUtilities.SEARCH_SUPPORTED_LANGUAGES;
    }


    public boolean isIndexed( String attributeName) {
        return m_baseTblMD.isIndexed(attributeName);
    }

    public CharSet getCharSet( String attributeName) {
        return m_baseTblMD.getCharSet(attributeName);
    }

    public void setDefaultView( String attributeName, Envelope envelope) {
        // This changes the base metadata itself, so the change is also seen through the base
        // table.
        m_baseTblMD.setDefaultView(attributeName, envelope);
    }

    public boolean isCountKnown() {
        return m_baseTblMD.isCountKnown();
    }

    public long getCount() {
        return m_baseTblMD.getCount();
    }

    public Envelope getEnvelope( String geometryAttributeName) {
        return m_baseTblMD.getEnvelope(geometryAttributeName);
    }

    public Envelope getDefaultView( String geometryAttributeName) {
        return m_baseTblMD.getDefaultView(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown( String geometryAttributeName) {
        return m_baseTblMD.isPredominantGeometryTypeKnown(geometryAttributeName);
    }

    public GeometryType getPredominantGeometryType( String geometryAttributeName) {
        return m_baseTblMD.getPredominantGeometryType(geometryAttributeName);
    }

    public MVL hasPointGeometries( String geometryAttributeName) {
        return m_baseTblMD.hasPointGeometries(geometryAttributeName);
    }

    public MVL hasLineGeometries( String geometryAttributeName) {
        return m_baseTblMD.hasLineGeometries(geometryAttributeName);
    }

    public MVL hasAreaGeometries( String geometryAttributeName) {
        return m_baseTblMD.hasAreaGeometries(geometryAttributeName);
    }

    public MVL hasTextGeometries( String geometryAttributeName) {
        return m_baseTblMD.hasTextGeometries(geometryAttributeName);
    }

    public Metadata getMetadata() {
        return m_baseTblMD.getMetadata();
    }

    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_baseTblMD.getAttributeDefinitions();
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_baseTblMD.getPrimaryKeyMetadata();
    }

    public Map<CursorProperties,Object> getSupportedCursorProperties() {
        return m_cursorCapabilities;
    }

    public GeoHashIndexMetadata getGeoHashIndexMetadata() {
        // Null when the base metadata has no spatial index interface.
        if (m_baseTblMD instanceof ISpatialIndexMetadata) {
            return ((ISpatialIndexMetadata)m_baseTblMD).getGeoHashIndexMetadata();
        }
        return null;
    }

    public boolean supportsUpdate() {
        // Base metadata without the updateable interface means no update support.
        if (m_baseTblMD instanceof IUpdateableTableMetadata) {
            return ((IUpdateableTableMetadata)m_baseTblMD).supportsUpdate();
        } else {
            return false;
        }
    }

    public boolean supportsRemove() {
        return m_baseTblMD.supportsRemove();
    }

    public boolean supportsAdd() {
        return m_baseTblMD.supportsAdd();
    }
    
}
