/*
 * Answers the metadata questions for a view table from values fixed at construction. Anything the
 * view does not compute is reported as unknown: the row count, indexes, per-column charset and
 * geometry kinds. Envelopes come from the constructor. Default views may be set later; without
 * one, a column falls back to its own envelope. Both maps look up geometry column names ignoring
 * case.
 */
package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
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
 * Metadata of a view table: its columns, languages, key and the envelopes of its geometry
 * columns (taken from the tables it reads). The row count and geometry kinds are not known.
 */
public final class ViewTableMetadata extends AbstractTableMetadata
{
    private final AttributeDefinitionCollection m_attributes;
    private final Map<ILanguage, ILanguageCapabilities> m_languages;
    private final PrimaryKeyMetadata m_primaryKey;
    private final Map<String, Envelope> m_envelopes;
    /**
     * Filled only by setDefaultView; it ignores case so that it matches m_envelopes.
     */
    private final Map<String, Envelope> m_defaultViews = new CaseInsensitiveMap<String, Envelope>();

    public ViewTableMetadata(AttributeDefinitionCollection attributes, Map<ILanguage, ILanguageCapabilities> languages,
                             PrimaryKeyMetadata primaryKey, Map<CursorProperties, Object> cursorProperties,
                             Map<String, Envelope> envelopes)
    {
        super(true, null, cursorProperties);
        m_attributes = attributes;
        m_languages = languages;
        m_primaryKey = primaryKey;
        // Copied into a case-insensitive map, so getEnvelope("GEOM") finds an entry given as
        // "Geom".
        m_envelopes = new CaseInsensitiveMap<String, Envelope>(envelopes);
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return m_languages;
    }

    /**
     * Every column reports no index.
     */
    public boolean isIndexed(String attributeName)
    {
        return false;
    }

    public CharSet getCharSet(String attributeName)
    {
        return null;
    }

    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        m_defaultViews.put(geometryAttributeName, view);
    }

    public boolean isCountKnown()
    {
        // Callers must check this first, because getCount always throws.
        return false;
    }

    public long getCount()
    {
        throw new UnsupportedOperationException();
    }

    public Envelope getEnvelope(String geometryAttributeName)
    {
        return m_envelopes.get(geometryAttributeName);
    }

    public Envelope getDefaultView(String geometryAttributeName)
    {
        final Envelope view = m_defaultViews.get(geometryAttributeName);
        // Falls back to the envelope when no view was set for the column. It returns null when
        // neither exists.
        return view != null ? view : getEnvelope(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        // Always false, so getPredominantGeometryType must not be called.
        return false;
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        throw new UnsupportedOperationException();
    }

    public MVL hasPointGeometries(String geometryAttributeName)
    {
        // The view keeps no geometry statistics, so each of these four answers is UNKNOWN.
        return MVL.UNKNOWN;
    }

    public MVL hasLineGeometries(String geometryAttributeName)
    {
        return MVL.UNKNOWN;
    }

    public MVL hasAreaGeometries(String geometryAttributeName)
    {
        return MVL.UNKNOWN;
    }

    public MVL hasTextGeometries(String geometryAttributeName)
    {
        return MVL.UNKNOWN;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributes;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_primaryKey;
    }
}
