/*
 * Opens a new read-only NIO FileChannel for each requested File through one shared instance, and
 * wraps it so that reads pass straight to the channel's positional read. Failures to open surface
 * as FileNotFoundRuntimeException carrying the file and the cause. Every returned channel is
 * distinct, so each caller must close its own.
 */
package com.zalberio.midev.io.channels;

import com.zalberio.midev.io.FileNotFoundRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * A "factory" class for getting a IFileChannel object for a File.
 * Each call opens a new read-only channel; there is no pooling or object reuse.
 */
public final class NonCachingFileChannelProvider implements IFileChannelProvider
{
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private final static IFileChannelProvider INSTANCE = new NonCachingFileChannelProvider();

    private NonCachingFileChannelProvider()
    {
        // do nothing
    }

    public static IFileChannelProvider getInstance()
    {
        return INSTANCE;
    }

    @Override
    public IFileChannel get(final File file)
    {
        try
        {
            return new SimpleFileChannel(file);
        }
        catch (IOException e)
        {
            // Any IOException from opening, not only a missing file, becomes this unchecked
            // exception.
            throw new FileNotFoundRuntimeException(file, e);
        }
    }


    private static class SimpleFileChannel implements IFileChannel
    {
        private final FileChannel m_fileChannel;
        private final File m_file;

        private SimpleFileChannel(File file) throws IOException
        {
            m_file = file;
            m_fileChannel = FileChannel.open(m_file.toPath(), StandardOpenOption.READ);
        }

        @Override
        public int read(ByteBuffer dst, long position) throws IOException
        {
            // A positional read leaves the channel's own position unchanged and returns -1 when
            // position is at or beyond the file size.
            return m_fileChannel.read(dst, position);
        }

        @Override
        public void close()
        {
            // Exceptions are swallowed so that close can satisfy the interface without throwing.
            try
            {
                if (m_fileChannel != null)
                {
                    m_fileChannel.close();
                }
            }
            catch (Exception e)
            {
                // not much to do here
            }
        }

        @Override
        public File getFile()
        {
            return m_file;
        }
    }
}
