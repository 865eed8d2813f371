/*
 * Holds the settings for the keyed pool that FileChannelPool uses to reuse read-only file
 * channels, keyed by file path. An instance starts from fixed defaults set in the private
 * constructor and is obtained only through getDefaultInstance or the from* factories, which read
 * standard Properties and override just the keys that are present. The pool never holds this
 * object: asGenericKeyedObjectPoolConfig hands out a clone, so changes made here reach a pool only
 * when the result is passed to FileChannelPool again. Loading from the classpath or from a file
 * logs and returns null on failure rather than throwing.
 */
package com.zalberio.midev.io.channels;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.pool2.impl.BaseObjectPoolConfig;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for the file channel pool. This is a wrapper for a {@link GenericKeyedObjectPoolConfig} applicable to
 * the file channel pool.
 */
public final class FileChannelPoolConfig {
    private static final Logger LOG = LoggerFactory.getLogger(FileChannelPoolConfig.class);
    /**
     * Typed on PooledFileChannel so the clone fits FileChannelPool's GenericKeyedObjectPool<Path,
     * PooledFileChannel> without a cast.
     */
    private final GenericKeyedObjectPoolConfig<FileChannelPool.PooledFileChannel> m_delegate = new GenericKeyedObjectPoolConfig<>();

    /**
     * Default constructor, which sets the default configuration.
     */
    private FileChannelPoolConfig() {
        // Caps open channels at 20 across all files and 10 for any single file. Because
        // blockWhenExhausted is false below, a borrow past a cap fails at once with
        // NoSuchElementException, which FileChannelPool.get catches before opening an unpooled
        // channel instead.
        m_delegate.setMaxTotal(20);
        m_delegate.setMaxTotalPerKey(10);
        m_delegate.setMinIdlePerKey(-1);
        // A negative maxIdlePerKey places no cap on how many idle channels each file may keep.
        m_delegate.setMaxIdlePerKey(-1);
        // LIFO hands out the most recently returned idle channel for a file first.
        m_delegate.setLifo(true);
        // Fairness orders threads waiting to borrow, and the 30 000 ms maxWaitMillis limits that
        // wait; both only come into play if blockWhenExhausted is turned on.
        m_delegate.setFairness(true);
        m_delegate.setMaxWaitMillis(30 * 1000);
        m_delegate.setMinEvictableIdleTimeMillis(-1);
        m_delegate.setSoftMinEvictableIdleTimeMillis(-1);
        m_delegate.setNumTestsPerEvictionRun(1);
        // With every test flag off, FileChannelFactory.validateObject, which checks that the
        // channel is still open, is consulted only if properties enable one of these flags.
        m_delegate.setTestOnCreate(false);
        m_delegate.setTestOnBorrow(false);
        m_delegate.setTestOnReturn(false);
        m_delegate.setTestWhileIdle(false);
        // The evictor wakes every 5 000 ms and examines one idle object per run under the
        // library's default eviction policy.
        m_delegate.setTimeBetweenEvictionRunsMillis(5 * 1000);
        m_delegate.setEvictionPolicyClassName(BaseObjectPoolConfig.DEFAULT_EVICTION_POLICY_CLASS_NAME);
        m_delegate.setBlockWhenExhausted(false);
        // The JMX settings have no setter here and fromProperties does not read them, so every
        // instance keeps JMX registration off.
        m_delegate.setJmxEnabled(false);
        m_delegate.setJmxNameBase(null);
        m_delegate.setJmxNamePrefix(null);
    }

    /**
     * @return the default configuration instance.
     */
    public static FileChannelPoolConfig getDefaultInstance() {
        return new FileChannelPoolConfig();
    }

    /**
     * Read properties from the specified file on the classpath to create the configuration, if the file exists;
     * if the file is not found on the classpath or cannot be read, null is returned.
     *
     * @param fileName the name of a properties file on the classpath.
     * @return an instance of FileChannelPoolConfig, or null.
     */
    public static FileChannelPoolConfig fromClasspath(String fileName) {
        FileChannelPoolConfig result = null;
        // Class.getResourceAsStream resolves a name without a leading '/' against this class's
        // package; a null stream is legal in try-with-resources, which then skips the close.
        try (InputStream in = FileChannelPoolConfig.class.getResourceAsStream(fileName)) {
            if (in == null) {
                LOG.debug("File channel pool configuration not found on classpath: " + fileName);
            } else {
                Properties properties = new Properties();
                // An I/O failure while reading drops into the catch below, so the caller gets null
                // and a warning is logged instead of an exception.
                properties.load(in);
                result = fromProperties(properties);
            }
        } catch (IOException e) {
            LOG.warn("Error loading properties from classpath: " + fileName, e);
        }
        return result;
    }

    /**
     * Create a File Channel Pool Config from a properties file.
     *
     * @param propertiesFile a properties file.
     * @return An instance of FileChannelPoolConfig using properties from the properties file, or null if the
     * file cannot be read.
     */
    static FileChannelPoolConfig fromPropertiesFile(File propertiesFile) {
        FileChannelPoolConfig result = null;
        // A missing file raises FileNotFoundException, a subclass of IOException, so it is logged
        // as a warning and null is returned like any other read error.
        try (InputStream in = new BufferedInputStream(new FileInputStream(propertiesFile))) {
            Properties props = new Properties();
            props.load(in);
            result = fromProperties(props);
        } catch (IOException e) {
            LOG.warn("Error loading properties from properties file: " + propertiesFile.getAbsolutePath(), e);
        }
        return result;
    }

    /**
     * Create FileChannelPoolConfig instance from properties.
     *
     * @param props the properties.
     * @return an instance of FileChannelPoolConfig.
     */
    public static FileChannelPoolConfig fromProperties(Properties props) {
        // Starts from the defaults, and each lookup falls back to the current value when the key
        // is absent. For example, properties holding only maxTotal=50 give maxTotal 50 while
        // maxTotalPerKey stays 10.
        FileChannelPoolConfig result = getDefaultInstance();
        result.setMaxTotal(MapUtils.getIntValue(props, "maxTotal", result.getMaxTotal()));
        result.setMaxTotalPerKey(MapUtils.getIntValue(props, "maxTotalPerKey", result.getMaxTotalPerKey()));
        result.setMinIdlePerKey(MapUtils.getIntValue(props, "minIdlePerKey", result.getMinIdlePerKey()));
        result.setMaxIdlePerKey(MapUtils.getIntValue(props, "maxIdlePerKey", result.getMaxIdlePerKey()));
        result.setLifo(MapUtils.getBooleanValue(props, "lifo", result.getLifo()));
        result.setFairness(MapUtils.getBooleanValue(props, "fairness", result.getFairness()));
        result.setMaxWaitMillis(MapUtils.getLongValue(props, "maxWaitMillis", result.getMaxWaitMillis()));
        result.setMinEvictableIdleTimeMillis(MapUtils.getLongValue(props, "minEvictableIdleTimeMillis", result.getMinEvictableIdleTimeMillis()));
        result.setSoftMinEvictableIdleTimeMillis(MapUtils.getLongValue(props, "softMinEvictableIdleTimeMillis", result.getSoftMinEvictableIdleTimeMillis()));
        // getInteger returns a boxed Integer that is unboxed for the int setter; the supplied
        // default keeps it non-null when the key is missing.
        result.setNumTestsPerEvictionRun(MapUtils.getInteger(props, "numTestsPerEvictionRun", result.getNumTestsPerEvictionRun()));
        result.setTestOnCreate(MapUtils.getBooleanValue(props, "testOnCreate", result.getTestOnCreate()));
        result.setTestOnBorrow(MapUtils.getBooleanValue(props, "testOnBorrow", result.getTestOnBorrow()));
        result.setTestOnReturn(MapUtils.getBooleanValue(props, "testOnReturn", result.getTestOnReturn()));
        result.setTestWhileIdle(MapUtils.getBooleanValue(props, "testWhileIdle", result.getTestWhileIdle()));
        result.setTimeBetweenEvictionRunsMillis(MapUtils.getLongValue(props, "timeBetweenEvictionRunsMillis", result.getTimeBetweenEvictionRunsMillis()));
        // The class name is stored as given; nothing here checks that it names a loadable policy.
        result.setEvictionPolicyClassName(MapUtils.getString(props, "evictionPolicyClassName", result.getEvictionPolicyClassName()));
        result.setBlockWhenExhausted(MapUtils.getBooleanValue(props, "blockWhenExhausted", result.getBlockWhenExhausted()));
        return result;
    }

    /**
     * @return a copy of this configuration as a {@link GenericKeyedObjectPoolConfig}.
     */
    GenericKeyedObjectPoolConfig<FileChannelPool.PooledFileChannel> asGenericKeyedObjectPoolConfig() {
        // The clone means later setter calls on this object do not change a pool already
        // configured from it; FileChannelPool.setConfiguration must be called again to apply them.
        return m_delegate.clone();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMaxTotal()
     */
    public int getMaxTotal() {
        return m_delegate.getMaxTotal();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMaxTotal(int)
     */
    public void setMaxTotal(int maxTotal) {
        // Changes only this wrapper's delegate; like every setter here, it takes effect on a pool
        // only through a fresh asGenericKeyedObjectPoolConfig copy.
        m_delegate.setMaxTotal(maxTotal);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMaxTotalPerKey()
     */
    public int getMaxTotalPerKey() {
        return m_delegate.getMaxTotalPerKey();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMaxTotalPerKey(int)
     */
    public void setMaxTotalPerKey(int maxTotalPerKey) {
        // A per-key limit above maxTotal cannot be reached for one file, since the overall cap
        // still applies.
        m_delegate.setMaxTotalPerKey(maxTotalPerKey);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMinIdlePerKey()
     */
    public int getMinIdlePerKey() {
        return m_delegate.getMinIdlePerKey();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMinIdlePerKey(int)
     */
    public void setMinIdlePerKey(int minIdlePerKey) {
        m_delegate.setMinIdlePerKey(minIdlePerKey);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMaxIdlePerKey()
     */
    public int getMaxIdlePerKey() {
        return m_delegate.getMaxIdlePerKey();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMaxIdlePerKey(int)
     */
    public void setMaxIdlePerKey(int maxIdlePerKey) {
        m_delegate.setMaxIdlePerKey(maxIdlePerKey);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getLifo()
     */
    public boolean getLifo() {
        return m_delegate.getLifo();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setLifo(boolean)
     */
    public void setLifo(boolean lifo) {
        // When true, a file's idle channels are reused newest first; when false, oldest first.
        m_delegate.setLifo(lifo);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getFairness()
     */
    public boolean getFairness() {
        return m_delegate.getFairness();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setFairness(boolean)
     */
    public void setFairness(boolean fairness) {
        m_delegate.setFairness(fairness);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMaxWaitMillis()
     */
    public long getMaxWaitMillis() {
        return m_delegate.getMaxWaitMillis();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMaxWaitMillis(long)
     */
    public void setMaxWaitMillis(long maxWaitMillis) {
        // Read by the pool only while blockWhenExhausted is true; otherwise an exhausted borrow
        // fails without waiting.
        m_delegate.setMaxWaitMillis(maxWaitMillis);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getMinEvictableIdleTimeMillis()
     */
    public long getMinEvictableIdleTimeMillis() {
        return m_delegate.getMinEvictableIdleTimeMillis();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setMinEvictableIdleTimeMillis(long)
     */
    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        m_delegate.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getSoftMinEvictableIdleTimeMillis()
     */
    public long getSoftMinEvictableIdleTimeMillis() {
        return m_delegate.getSoftMinEvictableIdleTimeMillis();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setSoftMinEvictableIdleTimeMillis(long)
     */
    public void setSoftMinEvictableIdleTimeMillis(long softMinEvictableIdleTimeMillis) {
        m_delegate.setSoftMinEvictableIdleTimeMillis(softMinEvictableIdleTimeMillis);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getNumTestsPerEvictionRun()
     */
    public int getNumTestsPerEvictionRun() {
        return m_delegate.getNumTestsPerEvictionRun();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setNumTestsPerEvictionRun(int)
     */
    public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
        m_delegate.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getTestOnCreate()
     */
    public boolean getTestOnCreate() {
        return m_delegate.getTestOnCreate();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setTestOnCreate(boolean)
     */
    public void setTestOnCreate(boolean testOnCreate) {
        m_delegate.setTestOnCreate(testOnCreate);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getTestOnBorrow()
     */
    public boolean getTestOnBorrow() {
        return m_delegate.getTestOnBorrow();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setTestOnBorrow(boolean)
     */
    public void setTestOnBorrow(boolean testOnBorrow) {
        m_delegate.setTestOnBorrow(testOnBorrow);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getTestOnReturn()
     */
    public boolean getTestOnReturn() {
        return m_delegate.getTestOnReturn();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setTestOnReturn(boolean)
     */
    public void setTestOnReturn(boolean testOnReturn) {
        m_delegate.setTestOnReturn(testOnReturn);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getTestWhileIdle()
     */
    public boolean getTestWhileIdle() {
        return m_delegate.getTestWhileIdle();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setTestWhileIdle(boolean)
     */
    public void setTestWhileIdle(boolean testWhileIdle) {
        m_delegate.setTestWhileIdle(testWhileIdle);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getTimeBetweenEvictionRunsMillis()
     */
    public long getTimeBetweenEvictionRunsMillis() {
        return m_delegate.getTimeBetweenEvictionRunsMillis();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setTimeBetweenEvictionRunsMillis(long)
     */
    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        // A non-positive interval stops the library from running the idle-object evictor at all.
        m_delegate.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getEvictionPolicyClassName()
     */
    public String getEvictionPolicyClassName() {
        return m_delegate.getEvictionPolicyClassName();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setEvictionPolicyClassName(String)
     */
    public void setEvictionPolicyClassName(String evictionPolicyClassName) {
        m_delegate.setEvictionPolicyClassName(evictionPolicyClassName);
    }

    /**
     * @see GenericKeyedObjectPoolConfig#getBlockWhenExhausted()
     */
    public boolean getBlockWhenExhausted() {
        return m_delegate.getBlockWhenExhausted();
    }

    /**
     * @see GenericKeyedObjectPoolConfig#setBlockWhenExhausted(boolean)
     */
    public void setBlockWhenExhausted(boolean blockWhenExhausted) {
        // Setting true makes FileChannelPool.get wait up to maxWaitMillis for a channel instead of
        // falling back at once to an unpooled channel.
        m_delegate.setBlockWhenExhausted(blockWhenExhausted);
    }
}
