/*
 * Reads bytes at an absolute file position; close throws no checked exception.
 */
package com.zalberio.midev.io.channels;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface IFileChannel extends Closeable
{
    int read(ByteBuffer dst, long position) throws IOException;

    @Override
    void close();

    File getFile();
}
