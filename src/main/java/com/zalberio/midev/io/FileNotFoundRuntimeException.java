/*
 * Unchecked exception signalling that a file could not be found or opened; its message carries the
 * file's path and the File itself is kept for getFile.
 */
package com.zalberio.midev.io;

import java.io.File;

public final class FileNotFoundRuntimeException extends RuntimeException {
    private final File m_file;

    public FileNotFoundRuntimeException(File file) {
        this(file, null);
    }

    public FileNotFoundRuntimeException(File file, Throwable rootException) {
        super("File not found: " + file.getPath(), rootException);
        m_file = file;
    }

    public File getFile() {
        return m_file;
    }
}
