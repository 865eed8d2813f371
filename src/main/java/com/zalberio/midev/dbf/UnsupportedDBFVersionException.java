/*
 * Unchecked exception that DBFHeader.read throws when the first header byte is not 3, keeping the
 * byte that was read.
 */
package com.zalberio.midev.dbf;

public final class UnsupportedDBFVersionException extends RuntimeException
{
    private final int m_version;

    public UnsupportedDBFVersionException(final int version)
    {
        super("Invalid DBF version: " + version);
        m_version = version;
    }

    public int getVersion()
    {
        return m_version;
    }
}
