package com.zalberio.midev.dp.file;

import com.zalberio.midev.data.ITableDefinition;

import java.io.File;

/**
 * A table stored in a file.
 */
public interface IFileTableDefinition extends ITableDefinition
{
    /** The resolved file. */
    File getFile();

    /** The directory the file name is relative to, or null. */
    File getDirectory();

    /** The file name as given. */
    String getFileName();
}
