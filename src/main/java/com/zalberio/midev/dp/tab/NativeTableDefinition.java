/*
 * Identifies a .tab table by its file and carries two flags that callers set after construction:
 * volatile starts false and read-only starts true. The table name is the file name less a
 * case-insensitive ".tab" suffix. Every definition hands out the one shared NativeDataProvider
 * instance. Equality and the hash cover the file and both flags, so changing a flag on a
 * definition already used as a hash key can make lookups miss it.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.util.Objects;

/**
 * A table described by a .tab file.
 */
public final class NativeTableDefinition implements IFileTableDefinition, IHasVolatility
{
    private final File m_file;
    private boolean m_isVolatile;
    private boolean m_isReadOnly = true;

    public NativeTableDefinition(File file)
    {
        ArgumentValidator.assertNotNullReference("file", file);
        m_file = file;
    }

    public File getFile()
    {
        return m_file;
    }

    public File getDirectory()
    {
        // Made absolute first so that a bare name such as "roads.tab" still yields its directory
        // rather than null.
        return m_file.getAbsoluteFile().getParentFile();
    }

    public String getFileName()
    {
        return m_file.getName();
    }

    /** The file name without ".tab". */
    public String getTableName()
    {
        final String name = m_file.getName();
        // The test is on the lower-cased name but the cut is on the original: "Roads.TAB" gives
        // "Roads", while "roads.tab.bak" is returned unchanged.
        return name.toLowerCase().endsWith(".tab") ? name.substring(0, name.length() - 4) : name;
    }

    public String getName()
    {
        return getTableName();
    }

    public IDataProvider getDataProvider()
    {
        return NativeDataProvider.getInstance();
    }

    public boolean isVolatile()
    {
        return m_isVolatile;
    }

    public void setVolatile(boolean isVolatile)
    {
        m_isVolatile = isVolatile;
    }

    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly)
    {
        m_isReadOnly = isReadOnly;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final NativeTableDefinition that = (NativeTableDefinition) o;
        // File.equals compares path names, so one file named relatively in one definition and
        // absolutely in another gives unequal definitions.
        return m_isVolatile == that.m_isVolatile && m_isReadOnly == that.m_isReadOnly && m_file.equals(that.m_file);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_file, m_isVolatile, m_isReadOnly);
    }
}
