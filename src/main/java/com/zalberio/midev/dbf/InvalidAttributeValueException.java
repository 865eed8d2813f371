/*
 * Unchecked exception that DBFReader.getValue throws when decoding a field fails, keeping the file
 * and the underlying cause.
 */
package com.zalberio.midev.dbf;

import java.io.File;

public final class InvalidAttributeValueException extends RuntimeException
{
    private final File m_file;

    public InvalidAttributeValueException(final File file, final Throwable rootCause)
    {
        super("Error reading attribute in file: " + file.getPath(), rootCause);
        m_file = file;
    }

    public File getFile()
    {
        return m_file;
    }
}
