/*
 * Unchecked wrapper for an I/O failure or a malformed header while reading a DBF file, keeping the
 * file for reporting.
 */
package com.zalberio.midev.dbf;

import java.io.File;
import java.io.IOException;

public final class InvalidDBFException extends RuntimeException
{
    private final File m_dbfFile;

    public InvalidDBFException(final File dbfFile, final IOException rootCause)
    {
        super("Error reading DBF file: " + dbfFile.getPath(), rootCause);
        m_dbfFile = dbfFile;
    }

    public File getDBFFile()
    {
        return m_dbfFile;
    }
}
