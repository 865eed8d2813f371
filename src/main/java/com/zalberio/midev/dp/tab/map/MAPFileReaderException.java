/*
 * Reports .map read failures as a DataAccessException whose message starts with the file path,
 * keeping any I/O cause.
 */
package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.data.DataAccessException;

import java.io.File;
import java.io.IOException;

/**
 * A .map geometry file could not be read.
 */
public final class MAPFileReaderException extends DataAccessException
{
    private static final long serialVersionUID = 1L;

    public MAPFileReaderException(File file, String reason)
    {
        super(file + ": " + reason);
    }

    public MAPFileReaderException(File file, IOException cause)
    {
        super(file + ": " + cause.getMessage(), cause);
    }
}
