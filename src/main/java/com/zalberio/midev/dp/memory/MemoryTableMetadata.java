/*
 * Presents a memory table's metadata by delegating counts, envelopes, geometry-type answers,
 * attribute definitions and the primary key to the feature collection's metadata on each call.
 * Searches use the languages the shared search engine supports, no attribute reports an index or a
 * character set, and the table reports itself updatable with a known count. Only default views are
 * held locally: a view set here overrides the collection's own for that geometry attribute.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.type.MVL;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * The metadata of a memory table: that of its feature collection, searchable with the languages
 * the engine evaluates in memory.
 */
public final class MemoryTableMetadata extends AbstractTableMetadata implements IUpdateableTableMetadata
{
    private final IFeatureCollectionMetadata m_collectionMetadata;

    /**
     * Keyed case-insensitively, so a view set for "Geom" is also returned for "geom". The map
     * starts empty, so until setDefaultView is called every lookup falls back to the collection
     * metadata.
     */
    private final Map<String, Envelope> m_defaultViews = new CaseInsensitiveMap<>();

    MemoryTableMetadata(final IFeatureCollectionMetadata collectionMetadata, final Map<CursorProperties, Object> cursorProperties)
    {
        super(false, collectionMetadata.getDescription(), cursorProperties);
        m_collectionMetadata = collectionMetadata;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        // The same shared language map is returned for every memory table.
        return SearchUtilities.SEARCH_SUPPORTED_LANGUAGES;
    }

    @Override
    public boolean isIndexed(final String attributeName)
    {
        // No attribute of a memory table is reported as indexed, whatever name is passed.
        return false;
    }

    @Override
    public CharSet getCharSet(final String attributeName)
    {
        return null;
    }

    @Override
    public void setDefaultView(final String geometryAttributeName, final Envelope view)
    {
        m_defaultViews.put(geometryAttributeName, view);
    }

    @Override
    public Envelope getDefaultView(final String geometryAttributeName)
    {
        final Envelope view = m_defaultViews.get(geometryAttributeName);
        // Storing a null view leaves a null entry, which this check treats as unset, so
        // setDefaultView(name, null) brings back the collection's default.
        return view != null ? view : m_collectionMetadata.getDefaultView(geometryAttributeName);
    }

    @Override
    public boolean supportsUpdate()
    {
        return true;
    }

    @Override
    public boolean isCountKnown()
    {
        // The count is always known because getCount reads it straight from the collection
        // metadata.
        return true;
    }

    @Override
    public long getCount()
    {
        return m_collectionMetadata.getCount();
    }

    @Override
    public Envelope getEnvelope(final String geometryAttributeName)
    {
        return m_collectionMetadata.getEnvelope(geometryAttributeName);
    }

    @Override
    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName)
    {
        return m_collectionMetadata.isPredominantGeometryTypeKnown(geometryAttributeName);
    }

    @Override
    public GeometryType getPredominantGeometryType(final String geometryAttributeName)
    {
        return m_collectionMetadata.getPredominantGeometryType(geometryAttributeName);
    }

    @Override
    public MVL hasPointGeometries(final String geometryAttributeName)
    {
        return m_collectionMetadata.hasPointGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasLineGeometries(final String geometryAttributeName)
    {
        return m_collectionMetadata.hasLineGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasAreaGeometries(final String geometryAttributeName)
    {
        return m_collectionMetadata.hasAreaGeometries(geometryAttributeName);
    }

    @Override
    public MVL hasTextGeometries(final String geometryAttributeName)
    {
        return m_collectionMetadata.hasTextGeometries(geometryAttributeName);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_collectionMetadata.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_collectionMetadata.getPrimaryKeyMetadata();
    }
}
