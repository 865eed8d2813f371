package com.zalberio.midev.dp.common;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.metadata.Metadata;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The part of table metadata that tables share: read-only flag, description, cursor properties.
 */
public abstract class AbstractTableMetadata implements ITableMetadata
{
    private final boolean m_readOnly;

    private final String m_description;

    private final Map<CursorProperties, Object> m_cursorProperties;

    private final Metadata m_metadata = new Metadata();

    protected AbstractTableMetadata(final boolean isReadOnly, final String description)
    {
        this(isReadOnly, description, Collections.<CursorProperties, Object>emptyMap());
    }

    protected AbstractTableMetadata(final boolean isReadOnly, final String description,
                                    final Map<CursorProperties, Object> cursorProperties)
    {
        m_readOnly = isReadOnly;
        m_description = description;
        m_cursorProperties = cursorProperties == null
                ? Collections.<CursorProperties, Object>emptyMap() : Collections.unmodifiableMap(cursorProperties);
    }

    @Override
    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    @Override
    public String getDescription()
    {
        return m_description;
    }

    @Override
    public Collection<String> getNames()
    {
        return Collections.emptyList();
    }

    @Override
    public Metadata getMetadata()
    {
        return m_metadata;
    }

    @Override
    public Map<CursorProperties, Object> getSupportedCursorProperties()
    {
        return m_cursorProperties;
    }

    @Override
    public boolean supportsAdd()
    {
        return !m_readOnly;
    }

    @Override
    public boolean supportsRemove()
    {
        return !m_readOnly;
    }
}
