/*
 * Holds the parts of table metadata that do not depend on the data source: a read-only flag and a
 * description fixed at construction, a mutable set of names, a metadata object and an unmodifiable
 * map of supported cursor properties. Subclasses supply the rest of ITableMetadata, while support
 * for add, update and remove all follows from the one read-only flag.
 */
package com.zalberio.midev.dp.common;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.metadata.Metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * Common part of table metadata: the read-only flag, description, names, metadata and cursor
 * properties. A writable table supports add, remove and update.
 */
public abstract class AbstractTableMetadata implements ITableMetadata, IUpdateableTableMetadata
{
    private final boolean m_isReadOnly;
    private final String m_description;
    private final Map<CursorProperties, Object> m_cursorProperties;
    /**
     * Returned live by getNames, so callers add names to it directly; as a HashSet it drops
     * duplicates (case-sensitive) and keeps no order.
     */
    private final Collection<String> m_names = new HashSet<String>();
    private final Metadata m_metadata = new Metadata();

    protected AbstractTableMetadata(boolean isReadOnly, String description)
    {
        this(isReadOnly, description, Collections.<CursorProperties, Object>emptyMap());
    }

    protected AbstractTableMetadata(boolean isReadOnly, String description,
                                    Map<CursorProperties, Object> cursorProperties)
    {
        m_isReadOnly = isReadOnly;
        m_description = description;
        // A null map becomes the empty map; otherwise callers get an unmodifiable view, so they
        // cannot change it, though later changes to the passed map still show through.
        m_cursorProperties = cursorProperties == null
                ? Collections.<CursorProperties, Object>emptyMap()
                : Collections.unmodifiableMap(cursorProperties);
    }

    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public String getDescription()
    {
        return m_description;
    }

    public Collection<String> getNames()
    {
        return m_names;
    }

    public Metadata getMetadata()
    {
        return m_metadata;
    }

    public Map<CursorProperties, Object> getSupportedCursorProperties()
    {
        return m_cursorProperties;
    }

    public boolean supportsUpdate()
    {
        return !m_isReadOnly;
    }

    public boolean supportsAdd()
    {
        return !m_isReadOnly;
    }

    public boolean supportsRemove()
    {
        return !m_isReadOnly;
    }
}
