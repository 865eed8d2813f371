/*
 * Holds a table's description as values fixed at construction: attributes, a count reported as
 * always known, one bounds envelope, character sets and the storage type. Default views are the
 * exception; they live in a case-insensitive map seeded under "Obj" that setDefaultView can change
 * later. The .map object counts are reduced to TRUE/FALSE flags. The predominant geometry type is
 * reported as unknown, and asking for it throws. Searches are limited to the filter language, and
 * the primary key metadata is the native provider's.
 */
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
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Metadata of a .tab table: its columns, record count, character sets, metadata block, and the
 * bounds, default view and object counts of its .map.
 */
public final class NativeTableMetadata extends AbstractTableMetadata
{
    /**
     * Filter searches, as a seamless table (which takes this map) runs them; the other languages
     * run in memory over a filter search of all records.
     */
    public static final Map<ILanguage, ILanguageCapabilities> DEFAULT_LANGUAGE_CAPABILITIES = Collections.singletonMap(
            FilterLanguage.getInstance(), SearchUtilities.SEARCH_SUPPORTED_LANGUAGES.get(FilterLanguage.getInstance()));

    private final AttributeDefinitionCollection m_attributes;
    private final Metadata m_metadata;
    private final long m_count;
    private final Collection<String> m_indexedColumns;
    private final CharSet m_charSet;
    private final Envelope m_bounds;
    /**
     * Case-insensitive, so "obj" or "OBJ" finds the view stored under "Obj"; an unknown name gives
     * null.
     */
    private final Map<String, Envelope> m_defaultViews = new CaseInsensitiveMap<String, Envelope>();
    /**
     * Only TRUE or FALSE here: TRUE when the .map header counts at least one point object.
     */
    private final MVL m_hasPoints;
    private final MVL m_hasLines;
    private final MVL m_hasAreas;
    private final MVL m_hasTexts;
    private final CharSet m_dataCharSet;
    private final String m_dbType;

    /**
     * The object counts are those of the .map header, the bounds and default view null without a
     * .map. Of the lists only the indexed columns are kept.
     */
    public NativeTableMetadata(String description, AttributeDefinitionCollection attributes, Metadata metadata,
                               Collection<String> indexedColumns, CharSet charSet, long count, Envelope bounds,
                               Envelope defaultView, long numPoints, long numLines, long numAreas, long numTexts,
                               List<?> list1, List<?> list2, List<?> list3, List<?> list4, CharSet dataCharSet,
                               String dbType, List<?> list5, List<?> list6)
    {
        super(true, description);
        m_attributes = attributes;
        m_metadata = metadata;
        m_indexedColumns = indexedColumns;
        m_count = count;
        m_charSet = charSet;
        m_bounds = bounds;
        // Stored even when null, as for tables without a .map, so getDefaultView("Obj") then
        // returns null.
        m_defaultViews.put("Obj", defaultView);
        // Example: a header with 0 points and 12 areas gives hasPointGeometries FALSE and
        // hasAreaGeometries TRUE.
        m_hasPoints = numPoints > 0 ? MVL.TRUE : MVL.FALSE;
        m_hasLines = numLines > 0 ? MVL.TRUE : MVL.FALSE;
        m_hasAreas = numAreas > 0 ? MVL.TRUE : MVL.FALSE;
        m_hasTexts = numTexts > 0 ? MVL.TRUE : MVL.FALSE;
        m_dataCharSet = dataCharSet;
        m_dbType = dbType;
    }

    @Override
    public Metadata getMetadata()
    {
        return m_metadata;
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        // Every table returns the same shared map, built once with Collections.singletonMap and
        // therefore unmodifiable.
        return DEFAULT_LANGUAGE_CAPABILITIES;
    }

    public boolean isIndexed(String attributeName)
    {
        // Looks the name up in the collection given at construction; NativeTableHandler passes an
        // empty list, so its tables answer false for every column.
        return m_indexedColumns.contains(attributeName);
    }

    public CharSet getCharSet(String attributeName)
    {
        // The name is ignored: every column reports the table's one character set, which is kept
        // apart from the data character set.
        return m_charSet;
    }

    /** The character set of the attribute file. */
    public CharSet getDataCharSet()
    {
        return m_dataCharSet;
    }

    /** How the attributes are stored: NATIVE (.dat), DBF (.dbf), ... */
    public String getDbType()
    {
        return m_dbType;
    }

    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        // Replaces any view stored under a name equal ignoring case; this map is the only state
        // that changes after construction.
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
        // The name is ignored: any geometry column gets the .map bounds, or null for a table
        // without a .map.
        return m_bounds;
    }

    public Envelope getDefaultView(String geometryAttributeName)
    {
        return m_defaultViews.get(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        // Always false, in step with getPredominantGeometryType, which throws.
        return false;
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        throw new UnsupportedOperationException();
    }

    public MVL hasPointGeometries(String geometryAttributeName)
    {
        // As in the other three has-methods, the column name is ignored and the flag covers the
        // whole .map.
        return m_hasPoints;
    }

    public MVL hasLineGeometries(String geometryAttributeName)
    {
        return m_hasLines;
    }

    public MVL hasAreaGeometries(String geometryAttributeName)
    {
        return m_hasAreas;
    }

    public MVL hasTextGeometries(String geometryAttributeName)
    {
        return m_hasTexts;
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
