/*
 * Lazily builds one shared holder for the IPoolingDataSourceFactory that callers use to create
 * pooled data sources. getInstance first builds a default holder around a TomcatDataSourceFactory
 * that uses its default properties. It then tries to load a configuration file, read a factory
 * class name from it, and construct that class reflectively with the loaded Properties. Any step
 * that fails is logged and leaves the default in place. The result is cached in a static field
 * under the class lock, so calls after the first return the same holder without rereading the
 * configuration.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.logging.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Returns a factory for creating connections and data sources which utilize a pool of connections.
 * The selected IPoolingDataSourceFactory is selected as follows:
 * <ol>
 * <li>If the com.pb.poolingDataSourceFactory.configurationFile system property is set, read the
 * configuration from the file it specifies</li>
 * <li>Otherwise, read the configuration from /pooling-datasource-factory.properties
 * available on the classpath</li>
 * <li>If no configured factory can be created, use a default implementation which uses Tomcat's
 * connection pooling implementation</li>
 * </ol>
 */
final public class PoolingDataSourceFactoryFactory
{
    /**
     * The name of the system property used to specify the absolute path to the configuration file.
     */
    public static final String FILE_SYSTEM_PROPERTY = "com.pb.poolingDataSourceFactory.configurationFile";

    /**
     * This classpath resource is used only when the system property FILE_SYSTEM_PROPERTY is unset.
     */
    private static final String POOLING_DATASOURCE_FACTORY_PROPERTIES = "/pooling-datasource-factory.properties";
    /**
     * Key whose value must be the fully qualified name of the factory class to instantiate.
     */
    private static final String POOLING_DATA_SOURCE_FACTOR_CLASS_PROPERTY = "poolingDataSourceFactoryClass";
    private static final Logger LOG = Logger.getInstance(PoolingDataSourceFactoryFactory.class);

    /**
     * Read and written only inside the synchronized getInstance, which serializes the first-time
     * setup.
     */
    private static PoolingDataSourceFactoryFactory instance;
    
    /**
     * Set once in the constructor, so a holder keeps the same factory for its whole lifetime.
     */
    private final IPoolingDataSourceFactory m_poolingDataSourceFactory;
    
    /**
     * Create an instance of a PoolingDataSourceFactoryFactory.
     * @return an instance of a PoolingDataSourceFactoryFactory
     */
    public synchronized static PoolingDataSourceFactoryFactory getInstance()
    {
        // Because the method is synchronized, concurrent first calls cannot build two holders.
        if (instance == null) {
            // Assigning the default first means every early return below hands back a usable
            // holder, and the field is non-null from here on.
            instance = createDefaultInstance();
            
            InputStream inputStream = getPropertiesStream();
            // Null means either that the named file could not be opened or that the property is
            // unset and the classpath resource is absent.
            if (inputStream == null) {
                LOG.info("Failed to find " + POOLING_DATASOURCE_FACTORY_PROPERTIES + ". Using default connection pooling.");
                return instance;
            }
            
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            }
            catch (IOException e) {
                LOG.info("Failed to load " + POOLING_DATASOURCE_FACTORY_PROPERTIES + ". Using default connection pooling.");
                return instance;
            }
            finally {
                // Closes the stream on every path, including a failed load.
                IOUtils.closeQuietly(inputStream);
            }
            
            String poolingDataSourceFactorClass = properties.getProperty(POOLING_DATA_SOURCE_FACTOR_CLASS_PROPERTY);
            // A configuration without the class key falls back to the default.
            if (poolingDataSourceFactorClass == null) {
                LOG.info("Failed to find " + POOLING_DATASOURCE_FACTORY_PROPERTIES + ". Using default connection pooling.");
                return instance;
            }
            
            Class<IPoolingDataSourceFactory> clazz;
            try {
                clazz = (Class<IPoolingDataSourceFactory>)Class.forName(poolingDataSourceFactorClass);
            }
            catch (ClassNotFoundException e) {
                LOG.info("Failed to find class " + poolingDataSourceFactorClass + ". Using default connection pooling.");
                return instance;
            }
            
            Constructor<IPoolingDataSourceFactory> constructor;
            try {
                // Requires a public constructor that takes exactly one Properties argument. The
                // whole loaded Properties, including the class key itself, is passed to it.
                constructor = clazz.getConstructor(Properties.class);
            }
            catch (NoSuchMethodException e) {
                LOG.info("Unable to find constructor on " + poolingDataSourceFactorClass + " with a constructor that takes a java.util.Properties. Using default connection pooling.");
                return instance;
            }

            IPoolingDataSourceFactory poolingDataSourceFactory;
            try {
                poolingDataSourceFactory = constructor.newInstance(properties);
            }
            catch (InstantiationException e) {
                LOG.info("Unable to instantiate " + poolingDataSourceFactorClass + " with a constructor that takes a java.util.Properties. Using default connection pooling.", e);
                return instance;
            }
            catch (IllegalAccessException e) {
                LOG.info("Unable to instantiate " + poolingDataSourceFactorClass + " with a constructor that takes a java.util.Properties. Using default connection pooling.", e);
                return instance;
            }
            catch (InvocationTargetException e) {
                // InvocationTargetException wraps whatever the factory's own constructor threw.
                LOG.info("Unable to instantiate " + poolingDataSourceFactorClass + " with a constructor that takes a java.util.Properties. Using default connection pooling.", e);
                return instance;
            }
            
            // The default is replaced only after the configured factory has been constructed
            // successfully.
            instance = new PoolingDataSourceFactoryFactory(poolingDataSourceFactory);
        }
        
        return instance;
    }
    
    private static PoolingDataSourceFactoryFactory createDefaultInstance()
    {
        LOG.info("Creating default connection pooling settings");
        return new PoolingDataSourceFactoryFactory(new TomcatDataSourceFactory(TomcatDataSourceFactory.getDefaultProperties()));
    }
    
    private PoolingDataSourceFactoryFactory(IPoolingDataSourceFactory dataSourceFactory)
    {
        m_poolingDataSourceFactory = dataSourceFactory;
    }
    
    private static InputStream getPropertiesStream()
    {
        // The system property holds a file-system path to the configuration file.
        String propertiesFile = System.getProperty(FILE_SYSTEM_PROPERTY);
        LOG.debug(FILE_SYSTEM_PROPERTY + " = " + propertiesFile);
        if (propertiesFile == null) {
            // The leading slash makes the class-relative lookup resolve from the classpath root.
            return PoolingDataSourceFactoryFactory.class.getResourceAsStream(POOLING_DATASOURCE_FACTORY_PROPERTIES);
        }
        
        try {
            return new FileInputStream(propertiesFile);
        }
        catch (FileNotFoundException e) {
            // When the property is set but the file is missing, the error is logged and null is
            // returned, with no fallback to the classpath resource.
            LOG.error("Error loading properties file: " + propertiesFile, e);
        }
    
        return null;
    }
    
    /**
     * Returns the PoolingDataSourceFactory instance.
     * @return the PoolingDataSourceFactory instance.
     */
    public IPoolingDataSourceFactory getPoolingDataSourceFactory()
    {
        return m_poolingDataSourceFactory;
    }
}
