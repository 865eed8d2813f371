/*
 * Holds a file table's metadata, fixed at construction, and answers queries about it. Plain
 * getters return what was given. Lookups of indexed columns, envelopes and default views ignore
 * case, and the attribute checks throw DataAccessException. A negative count stands for an unknown
 * count: isCountKnown reports it and getCount refuses it.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.metadata.Metadata;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * The fixed part of a file table's metadata that table metadata classes hand their calls to:
 * description, attributes, key, metadata, indexed columns, envelopes and default views by column
 * (names compared ignoring case) and the record count (negative: not known).
 */
public final class TableMetadataDelegate
{
    private final String m_description;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final Metadata m_metadata;
    /**
     * Scanned linearly by isIndexed and compared ignoring case.
     */
    private final Collection<String> m_indexedColumns;
    private final Map<CursorProperties, Object> m_cursorProperties;
    /**
     * Copied into case-insensitive maps, so "Geom" finds an entry stored as "GEOM".
     */
    private final Map<String, Envelope> m_envelopes;
    private final Map<String, Envelope> m_defaultViews;
    /**
     * Negative means not known; 0 is a known empty table.
     */
    private final long m_count;

    public TableMetadataDelegate(final String description, final AttributeDefinitionCollection attributeDefinitions,
                                 final PrimaryKeyMetadata primaryKeyMetadata, final Metadata metadata,
                                 final Collection<String> indexedColumns, final Map<CursorProperties, Object> cursorProperties,
                                 final Map<String, Envelope> envelopes, final Map<String, Envelope> defaultViews,
                                 final long count)
    {
        m_description = description;
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
        m_metadata = metadata;
        m_indexedColumns = indexedColumns;
        m_cursorProperties = cursorProperties;
        m_envelopes = new CaseInsensitiveMap<String, Envelope>(envelopes);
        m_defaultViews = new CaseInsensitiveMap<String, Envelope>(defaultViews);
        m_count = count;
    }

    public String getDescription()
    {
        return m_description;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitions;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_primaryKeyMetadata;
    }

    public Metadata getMetadata()
    {
        return m_metadata;
    }

    public Map<CursorProperties, Object> getSupportedCursorProperties()
    {
        return m_cursorProperties;
    }

    public boolean isIndexed(final String attributeName)
    {
        // The name is checked first, so an unknown column throws DataAccessException rather than
        // returning false, even if it is listed as indexed.
        assertValidAttributeName(attributeName);
        for (String column : m_indexedColumns)
        {
            if (column.equalsIgnoreCase(attributeName))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isCountKnown()
    {
        return m_count >= 0;
    }

    public long getCount()
    {
        // Callers should ask isCountKnown first; for example, -1 throws here.
        if (m_count < 0)
        {
            throw new UnsupportedOperationException("The record count is not known.");
        }
        return m_count;
    }

    /** The envelope kept for a column, or null. */
    public Envelope getEnvelope(final String attributeName)
    {
        // Unlike isIndexed, there is no name check here, so an unknown column gives null.
        return m_envelopes.get(attributeName);
    }

    /** The default view kept for a column, or null. */
    public Envelope getDefaultView(final String attributeName)
    {
        return m_defaultViews.get(attributeName);
    }

    /**
     * @throws DataAccessException if the table has no such attribute
     */
    public IAttributeDefinition getAttributeDefinition(final String attributeName)
    {
        // A null name skips the lookup and reaches the same exception, with the message ending in
        // "null".
        final IAttributeDefinition definition = attributeName == null ? null : m_attributeDefinitions.get(attributeName);
        if (definition == null)
        {
            throw new DataAccessException("No such attribute: " + attributeName);
        }
        return definition;
    }

    public void assertValidAttributeName(final String attributeName)
    {
        // Calls the lookup only for its exception.
        getAttributeDefinition(attributeName);
    }

    /**
     * @throws DataAccessException unless the attribute is a geometry or raster
     */
    public void assertValidGeometryAttributeName(final String attributeName)
    {
        // Unknown names throw from the lookup first; known names of any type other than geometry
        // or raster throw below.
        final AttributeType type = getAttributeDefinition(attributeName).getDataType();
        if (type != AttributeType.FEATURE_GEOMETRY && type != AttributeType.RASTER)
        {
            throw new DataAccessException("Not a geometry attribute: " + attributeName);
        }
    }
}
