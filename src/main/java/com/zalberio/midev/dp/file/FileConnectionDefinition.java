/*
 * Wraps the directory that file tables are read from, which may be null, and gives it value
 * equality by that File, which data source definitions use when they compare connections.
 */
package com.zalberio.midev.dp.file;

import java.io.File;
import java.util.Objects;

/**
 * A connection to a directory of data files.
 */
public final class FileConnectionDefinition
{
    private final File m_directory;

    public FileConnectionDefinition(File directory)
    {
        m_directory = directory;
    }

    public File getDirectory()
    {
        return m_directory;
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
        // Two definitions with null directories are equal; otherwise File.equals compares abstract
        // paths, so paths to one directory written differently do not match.
        return Objects.equals(m_directory, ((FileConnectionDefinition) o).m_directory);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_directory);
    }

    @Override
    public String toString()
    {
        return "FileConnectionDefinition[" + m_directory + "]";
    }
}
