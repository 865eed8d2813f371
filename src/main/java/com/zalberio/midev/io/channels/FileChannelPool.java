package com.zalberio.midev.io.channels;

import com.zalberio.midev.io.FileNotFoundRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;

/**
 * Pooled FileChannelProvider; uses an Apache Commons Pool to cache and pool file channels.
 */
public final class FileChannelPool implements IFileChannelProvider {
    /**
     * Fallback used when pooling is disabled or the pool has no channel to give.
     */
    private static final IFileChannelProvider DEFAULT_PROVIDER = NonCachingFileChannelProvider.getInstance();
    private final GenericKeyedObjectPool<Path, PooledFileChannel> m_pool;
    /**
     * Tracks the channels lent out so that clear can close them, and so that close returns each
     * channel only once.
     */
    private final Set<PooledFileChannel> m_borrowedSet;
    private final ReentrantLock m_lock = new ReentrantLock();
    private boolean m_enabled = true;

    /**
     * Constructor; creates a file channel pool with the specified configuration.
     *
     * @param config the file channel pool configuration.
     */
    public FileChannelPool(FileChannelPoolConfig config) {
        m_pool = new GenericKeyedObjectPool<>(new FileChannelFactory(), config.asGenericKeyedObjectPoolConfig());
        m_borrowedSet = Collections.newSetFromMap(new ConcurrentHashMap<>());
        // Closes both borrowed and idle channels when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(this::clear));
    }

    /**
     * Set to enabled if true; otherwise set to disabled; if disabled, simply bypass the pool and directly open
     * file channels.
     *
     * @param enabled true to enable pooling; otherwise enabled is set to false.
     */
    public void setEnabled(boolean enabled) {
        // Set before the pool is cleared, so new get calls bypass the pool and closes of
        // already-borrowed channels destroy them rather than return them.
        m_enabled = enabled;
        if (!enabled) {
            m_lock.lock();
            try {
                m_pool.clear();
            } finally {
                m_lock.unlock();
            }
        }
    }

    /**
     * @return true if enabled and pooling file channels; otherwise false.
     */
    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Set the configuration from a properties file.
     *
     * @param propertiesFile the properties file.
     */
    public void setConfiguration(File propertiesFile) {
        setConfiguration(FileChannelPoolConfig.fromPropertiesFile(propertiesFile));
    }

    /**
     * Set the file channel pool configuration.
     *
     * @param config the configuration.
     */
    public void setConfiguration(FileChannelPoolConfig config) {
        m_lock.lock();
        try {
            m_pool.setConfig(config.asGenericKeyedObjectPoolConfig());
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Borrow a {@link IFileChannel} for the specified file from the pool; if no IFileChannel is in the pool,
     * create it.
     *
     * @param file a File.
     * @return an IFileChannel; must be returned to the pool with {@link IFileChannel#close()}.
     */
    @Override
    public IFileChannel get(File file) {
        if (m_enabled) {
            try {
                // With the default blockWhenExhausted=false, an exhausted pool throws
                // NoSuchElementException at once instead of waiting.
                PooledFileChannel result = m_pool.borrowObject(file.toPath());
                m_lock.lock();
                try {
                    // Recorded before returning so that a later close can find it and return it to
                    // the pool.
                    m_borrowedSet.add(result);
                    return result;
                } finally {
                    m_lock.unlock();
                }
            } catch (NoSuchElementException e) {
                //fall-through & use another file provider
            } catch (Exception e) {
                // Other failures, such as a missing file in the factory, are wrapped unchecked.
                throw new RuntimeException(e);
            }
        }
        return DEFAULT_PROVIDER.get(file);
    }

    /**
     * Clear the pool of all file channels.
     */
    public void clear() {
        m_lock.lock();
        try {
            Iterator<PooledFileChannel> iterator = m_borrowedSet.iterator();
            while (iterator.hasNext()) {
                // Borrowed channels are closed under the callers; their later close finds no entry
                // in m_borrowedSet and does nothing.
                invalidate(iterator.next());
                iterator.remove();
            }
            // The pool's clear only destroys idle objects, hence the explicit pass over the
            // borrowed set above.
            m_pool.clear();
        } finally {
            m_lock.unlock();
        }
    }

    /**
     * Clear the pool of all file channels for the specified files.
     *
     * @param files a List of File.
     */
    public void clear(List<File> files) {
        m_lock.lock();
        try {
            Iterator<PooledFileChannel> iterator = m_borrowedSet.iterator();
            while (iterator.hasNext()) {
                PooledFileChannel fileChannel = iterator.next();
                File pooledFile = fileChannel.getFile();
                // Matches by File equality, so the listed files must use the same path form as
                // when borrowed.
                if (files.contains(pooledFile)) {
                    invalidate(fileChannel);
                    iterator.remove();
                }
            }
            for (File file : files) {
                m_pool.clear(file.toPath());
            }
        } finally {
            m_lock.unlock();
        }
    }

    private void invalidate(PooledFileChannel fileChannel) {
        try {
            m_pool.invalidateObject(fileChannel.m_file, fileChannel);
        } catch (Exception e) {
            fileChannel.destroy();
        }
    }

    /**
     * @return the statistics for the pool, including active, idle, borrowed, returned and destroyed
     * object statistics, and timing statistics.
     */
    public FileChannelPoolStatistics getStatistics() {
        return new FileChannelPoolStatistics(m_pool.getNumActive(),
                m_pool.getNumIdle(),
                m_pool.getBorrowedCount(),
                m_pool.getReturnedCount(),
                m_pool.getCreatedCount(),
                m_pool.getDestroyedCount(),
                m_pool.getDestroyedByEvictorCount(),
                m_pool.getDestroyedByBorrowValidationCount(),
                m_pool.getMeanActiveTimeMillis(),
                m_pool.getMeanIdleTimeMillis(),
                m_pool.getMeanBorrowWaitTimeMillis(),
                m_pool.getMaxBorrowWaitTimeMillis());
    }

    /**
     * Factory for pooled file channels.
     */
    private class FileChannelFactory extends BaseKeyedPooledObjectFactory<Path, PooledFileChannel> {
        @Override
        public PooledFileChannel create(Path key) {
            return new PooledFileChannel(key);
        }

        @Override
        public PooledObject<PooledFileChannel> wrap(PooledFileChannel value) {
            return new DefaultPooledObject<>(value);
        }

        @Override
        public void destroyObject(Path key, PooledObject<PooledFileChannel> p) {
            p.getObject().destroy();
        }

        @Override
        public boolean validateObject(Path key, PooledObject<PooledFileChannel> p) {
            // Used only when a test* option is enabled; by default no validation is done.
            return p.getObject().isOpen();
        }
    }

    /**
     * IFileChannel implementation that wraps a pooled file channel and returns/removes the file channel when
     * {@link PooledFileChannel#close()} is called.
     */
    class PooledFileChannel implements IFileChannel {
        private final Path m_file;
        private final FileChannel m_fileChannel;

        private PooledFileChannel(Path file) {
            m_file = file;
            try {
                // Read-only; a failure to open is reported as a missing file.
                m_fileChannel = FileChannel.open(file, StandardOpenOption.READ);
            } catch (IOException e) {
                throw new FileNotFoundRuntimeException(file.toFile(), e);
            }
        }

        boolean isOpen() {
            return m_fileChannel.isOpen();
        }

        @Override
        public int read(ByteBuffer dst, long position) throws IOException {
            return m_fileChannel.read(dst, position);
        }

        @Override
        public void close() {
            // The remove call makes close run once; a second call, or a call after clear, does
            // nothing.
            if (m_borrowedSet.remove(this)) {
                // When pooling is off the channel is closed rather than kept in a cleared pool.
                if (m_enabled) {
                    m_lock.lock();
                    try {
                        m_pool.returnObject(m_file, this);
                    } finally {
                        m_lock.unlock();
                    }
                } else {
                    invalidate(this);
                }
            }
        }

        @Override
        public File getFile() {
            return m_file.toFile();
        }

        private void destroy() {
            try {
                if (m_fileChannel != null)
                    m_fileChannel.close();
            } catch (Exception e) {
            }
        }
    }
}
