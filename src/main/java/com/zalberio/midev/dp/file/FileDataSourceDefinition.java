package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;

import java.util.Objects;

/**
 * A data source over a directory of files (the connection definition may be null: files are then
 * named by full paths). The file-format providers extend it.
 */
public class FileDataSourceDefinition implements IDataSourceDefinition
{
    private final FileConnectionDefinition m_connectionDefinition;

    public FileDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        m_connectionDefinition = connectionDefinition;
    }

    public FileConnectionDefinition getConnectionDefinition()
    {
        return m_connectionDefinition;
    }

    public IDataProvider getDataProvider()
    {
        // Every file data source, whatever its subclass, reports the one shared provider.
        return FileDataProvider.getInstance();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The classes must match exactly, so a format subclass never equals a base definition over
        // the same directory.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        // Only the connection is compared; two definitions with null connections are equal.
        return Objects.equals(m_connectionDefinition, ((FileDataSourceDefinition) o).m_connectionDefinition);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_connectionDefinition);
    }
}
