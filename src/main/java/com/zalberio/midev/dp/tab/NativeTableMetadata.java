package com.zalberio.midev.dp.tab;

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

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Metadata of a plain .tab table: its columns, record count, character set and metadata block. Bounds
 * and geometry kinds are not known (the .map is not decoded).
 */
public final class NativeTableMetadata extends AbstractTableMetadata
{
    /** Every search runs in memory over the table's records. */
    public static final Map<ILanguage, ILanguageCapabilities> DEFAULT_LANGUAGE_CAPABILITIES =
            SearchUtilities.SEARCH_SUPPORTED_LANGUAGES;

    private final AttributeDefinitionCollection m_attributes;
    private final Metadata m_metadata;
    private final long m_count;
    private final CharSet m_charSet;
    private final Map<String, Envelope> m_defaultViews = new CaseInsensitiveMap<String, Envelope>();

    public NativeTableMetadata(String description, AttributeDefinitionCollection attributes, Metadata metadata,
                               long count, CharSet charSet, boolean isReadOnly)
    {
        super(isReadOnly, description);
        m_attributes = attributes;
        m_metadata = metadata;
        m_count = count;
        m_charSet = charSet;
    }

    @Override
    public Metadata getMetadata()
    {
        return m_metadata;
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return DEFAULT_LANGUAGE_CAPABILITIES;
    }

    public boolean isIndexed(String attributeName)
    {
        return false;
    }

    public CharSet getCharSet(String attributeName)
    {
        return m_charSet;
    }

    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        m_defaultViews.put(geometryAttributeName, view);
    }

    public boolean isCountKnown()
    {
        return true;
    }

    public long getCount()
    {
        return m_count;
    }

    public Envelope getEnvelope(String geometryAttributeName)
    {
        return null;
    }

    public Envelope getDefaultView(String geometryAttributeName)
    {
        return m_defaultViews.get(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        return false;
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        throw new UnsupportedOperationException();
    }

    public MVL hasPointGeometries(String geometryAttributeName)
    {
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
        return NativeDataProvider.PRIMARY_KEY_METADATA;
    }
}
