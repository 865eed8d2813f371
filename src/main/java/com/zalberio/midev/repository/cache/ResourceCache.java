package com.zalberio.midev.repository.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.ICacheableResource;
import com.zalberio.midev.repository.ResourceNotFoundException;
import com.zalberio.midev.repository.Session;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.Calendar;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.IOUtils;

/**
 * A resource cache implementation. It handles the stored ICacheableResource in
 * cache for rapid access. 
 * <p>
 * The cache is based on the Guava Cache implementation and defines a strategy 
 * for the resources stored in the cache. 
 * <p>
 * The storage limit is read from the configuration when the cache is created. 
 * <p>
 * Furthermore, a wrapper caches the objects along with their creation time to
 * check the update of the data source. 
 * <p>
 * Performance and cache data can be visualized by an internal JMX bean. 
 * The JMX bean also expose methods to manage the cache, like clear and remove. 
 *
 */
public final class ResourceCache implements ICacheMXBean {

	/**
	 * Shared logger.
	 */
    private static final Logger LOGGER = Logger.getInstance(ResourceCache.class);
	
	/**
	 * External configuration file of the cache
	 */
	public static final String PROPERTY_KEY_CONFIG = "repository.cache.config";
	/**
	 * External value to overwrite the maximum storage capacity
	 */
	public static final String PROPERTY_KEY_CAPACITY = "repository.cache.capacity";
	/**
	 * External value to overwrite the repository update check policy
	 */
	public static final String PROPERTY_KEY_POLICY = "repository.cache.policy";
	/**
	 * External value to overwrite the repository check expire period
	 */
	public static final String PROPERTY_KEY_EXPIRE = "repository.cache.expire";
	/**
	 * External value to overwrite the cache mxbean name
	 */
	public static final String PROPERTY_KEY_NAME = "repository.cache.name";
	
	/**
	 * Constant defined for uniform resource update policy: NEVER_CHECK
	 */
	public static final int POLICY_NEVER_CHECK     = 0;
	/**
	 * Constant defined for uniform resource update policy: ALWAYS_CHECK
	 */
	public static final int POLICY_ALWAYS_CHECK    = 1;
	/**
	 * Constant defined for uniform resource update policy: CHECK_EXPIRE
	 */
	public static final int POLICY_CHECK_EXPIRE     = 2;
	/**
	 * Default cache MXBean name
	 */
	private static final String DEFAULT_NAME = "Repository";
	
	/**
	 * reference to the actual cache storage 
	 */
	private Cache<String, ICacheableResource> m_cache;
	/**
	 * to handle the check presentation, when the resources has been evaluated for its
	 * valid status 
	 */
	private long m_checkExpire;
	/**
	 * system internal parameter to measure how much data has been initially loaded to the cache. 
	 * The value is incremented by new load and in case of a change in configuration 
	 * (resetting the cache) set to zero. 
	 */
	private long m_loadCount;
	/**
	 * maximum number of objects which can be stored in this cache
	 */
	private long m_capacity;
	/**
	 * actual update policy for this cache instance 
	 * (default is ALWAYS_CHECK)
	 */
	private int  m_checkPolicy = POLICY_ALWAYS_CHECK;
	/**
	 * name of the configuration (if any) to trace the actual setup 
	 * when storing the properties 
	 */
	private String m_config = null;
	/**
	 * MXbean name to identity the expose JMX information */
	private String m_name;
	

	/**
	 * Constructs a new resource cache instance.
	 */
	public ResourceCache() {
		// Configuration must be loaded first, because the capacity and the MXBean name used by the
		// next steps are set only by loadConfig.
		loadConfig();
		LOGGER.info("Creating resource cache with maximum capacity: " + m_capacity);
		// A capacity of zero builds a cache that keeps no entries, so every put is discarded at
		// once.
		m_cache = newCache(m_capacity);		 
		// Registration failures are only logged, so the cache still works without JMX. A second
		// instance with the same name is silently not registered.
		registerMXBean(m_name);
	}
	
	/** 
	 * Returns the resource from cache. The resource is handled according the 
	 * checking policy of the cache. 
	 * <p>If the resource is existing in cache, the process continues with 
	 * the examination of the resource according to the checking policy. 
	 * If the examination does not fail: a copy of the resource is returned. 
	 * Otherwise, the examination fails, the resource is removed from cache and 
	 * null is returned. 
	 *
	 * @param path the path in repository
	 * @param session the session information
	 * @return copy of the requested resource or null, if not existing / removed 
	 * @throws Exception on error during examination
	 */
	public ICacheableResource get(String path, Session session) throws Exception {
		// A trailing slash is rejected because such paths name folders, which this cache never
		// holds as entries.
		if (path == null || path.isEmpty() || path.endsWith("/")) {
			throw new ResourceNotFoundException("Resource name is invalid - '" + path + "'.");
		}
		ICacheableResource resource = m_cache.getIfPresent(path);
		if (resource == null) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource not found in cache - " + path);
            return null;
        }
		// The policy is read for each call, so a change made over JMX applies to entries that are
		// already cached.
		if (getUpdateCheckPolicy() == POLICY_ALWAYS_CHECK) {
			if (resource.isModified(session)) {
				if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource modified - " + path);
				remove(path);
				return null;
			}
		} else if (getUpdateCheckPolicy() == POLICY_CHECK_EXPIRE) {
			// Entries put before the policy was switched to CHECK_EXPIRE are not wrapped and carry
			// no timestamp. They are dropped, and the caller reloads them.
			if (!(resource instanceof TimestempWrapper)) {
				remove(path);
				return null;
			}
			// Entries are checked once the age reaches the period. For example, with an expire of
			// 1000 ms, an entry last checked at t=5000 is checked again at t>=6000. An expire of 0
			// makes every call check.
			if (System.currentTimeMillis() - ((TimestempWrapper)resource).getLastChecked() >= m_checkExpire) {
				if (resource.isModified(session)) {
					if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource modified - " + path);
					remove(path);
					return null;
				}
				((TimestempWrapper)resource).setLastChecked(System.currentTimeMillis());
			}
		}
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource found in cache - " + path);
        // A copy is returned so callers cannot change the cached instance. This also applies to
        // wrapped entries, which hand out a copy of the inner value.
        return resource.getCopy();
	}
	
	/**
	 * Adds the resource to the cache. 
	 * 
	 * @param path the resource path
	 * @param cacheableResource a resource to cache
	 * @see ICacheableResource
	 */	
	public void put(String path, ICacheableResource cacheableResource) {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource added to cache - " + path);
		// This check runs after the debug log, so an entry may be logged as added even when the
		// call then throws.
		if (cacheableResource == null) {
			throw new IllegalArgumentException("Resource cannot be null.");
		}
		// Wrap the resource with the timestamp when we perform 
		// the expire checking. 
		if (getUpdateCheckPolicy()==POLICY_CHECK_EXPIRE) {
			// The entry is stored as a copy, so later changes made by the caller do not reach the
			// cache. The wrap starts the timestamp at put time.
			cacheableResource = new TimestempWrapper(cacheableResource.getCopy());
		} else {
			cacheableResource = cacheableResource.getCopy();
		}
		m_cache.put(path, cacheableResource);
		// This counts every put, including overwrites of the same path, so the value can exceed
		// getSize.
		m_loadCount++;
	}
	
	// -----------------------------------------------------------------------------------------
	// CacheMXBean interface 
	// -----------------------------------------------------------------------------------------
	@Override
	public long getHitCount() {
		return m_cache.stats().hitCount();
	}

	@Override
	public long getMissCount() {
		return m_cache.stats().missCount();
	}
	
	@Override
	public long getRequestCount() {
		return m_cache.stats().requestCount();
	}

	@Override
	public void clear() {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Reset the cache.");
		m_loadCount=0;
		m_cache.invalidateAll();
		m_cache.cleanUp();
		// A new Guava cache is built here, so hit and miss statistics restart from zero as well.
		m_cache = newCache(m_capacity);
		
	}

	@Override
	public void remove(String path) {
		if (path == null || path.isEmpty()) {
			throw new IllegalArgumentException("Path is not specified.");
		}
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Resource removed from cache - " + path);
		if (path.trim().equals("*")) {
            m_cache.invalidateAll();
		} else if (path.endsWith("*")) {
  			path = path.substring(0, path.length()-1);
            // The asMap key view is weakly consistent, so invalidating entries while iterating
            // does not throw.
            for (String key : m_cache.asMap().keySet()) {
                if (key.startsWith(path)) {
                     m_cache.invalidate(key);
                }
            }
		} else {
			m_cache.invalidate(path);
		}
		m_cache.cleanUp();
	}

	@Override
	public int getUpdateCheckPolicy() {
		return m_checkPolicy;
	}

	@Override
	public void setUpdateCheckPolicy(int policy) {
		// Only the three POLICY_ constants are accepted.
		if (policy > 2 || policy < 0) {
			throw new IllegalArgumentException("Invalid policy. It should be 0, " +
					"1 or 2.");
		}
		m_checkPolicy = policy;
		saveConfig();
	}
		
	@Override
	public long getLoadCount() {
		return m_loadCount;
	}

	@Override
	public long getCapacity() {
		return m_capacity;
	}

	@Override
	public String[] listCachedResourceNames() {
		return m_cache.asMap().keySet().toArray(new String[]{});
	}

	@Override
	public double getHitRate() {
		return m_cache.stats().hitRate();
	}

	@Override
	public double getMissRate() {
		return m_cache.stats().missRate();
	}

	@Override
	public long getSize() {
		return m_cache.size();
	}

	@Override
	public void changeCapacity(long capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Invalid capacity. It must not be negative.");
		}
		m_capacity=capacity;
		// The capacity of a Guava cache cannot be changed once built, so the cache is rebuilt and
		// all entries are lost.
		clear();
		saveConfig();
	}

	@Override
	public long getExpire() {
		return m_checkExpire;
	}

	@Override
	public void setExpire(long expire) {
		if (expire < 0) {
			throw new IllegalArgumentException("Invalid expire. It must not be negative.");
		}
		m_checkExpire = expire;
		saveConfig();
	}
	
	/**
	 * @return return the name of the cache instance
	 */
	public String getName() {
		return m_name;
	}
 		
	// -----------------------------------------------------------------------------------------
	// private 
	// -----------------------------------------------------------------------------------------	
	/**
	 * apply the configuration parameters 
	 */
	private void loadConfig() {
		Properties configs = new Properties();
		// external configuration (hard mode)
		String config =
				System.getProperty(PROPERTY_KEY_CONFIG);
        if (config != null && !config.isEmpty()) {
        	InputStream in = null;
    		try {
    			// The "classpath:" prefix is 10 characters long and is stripped to get the
    			// resource name. If the resource is missing, the stream is null and load throws,
    			// so the defaults are used.
    			if (config.startsWith("classpath:")) {
    				in = getClass().getClassLoader().getResourceAsStream(config.substring(10));
    			} else {
    				in = new FileInputStream(config);
    			}
    			configs.load(in);
    			// The path is remembered only after a successful load, so saveConfig writes back
    			// only to a file that could be read.
    			m_config = config;
    		} catch (Exception ex) {
    			LOGGER.warn("Cannot load cache config '" + config + "' - " + ex.getMessage() + ". The default is used.");
    		} finally {
    			IOUtils.closeQuietly(in);
    		}
        }
        
        // default (soft mode) or external configuration 
        // (loaded configuration parameters overwrites the properties)
        String name = configs.getProperty(PROPERTY_KEY_NAME,DEFAULT_NAME);
    	String capacity = configs.getProperty(PROPERTY_KEY_CAPACITY);
    	String policy   = configs.getProperty(PROPERTY_KEY_POLICY);
    	String expire   = configs.getProperty(PROPERTY_KEY_EXPIRE);
    	
        // environment (soft mode) based configuration 
        // (macro command line parameters overwrites the properties) 
        name = System.getProperty(PROPERTY_KEY_NAME, name);
       	// System properties take precedence over values from the config file. Built-in defaults
       	// apply only when neither source sets a value.
       	capacity = System.getProperty(PROPERTY_KEY_CAPACITY, capacity);
    	policy   = System.getProperty(PROPERTY_KEY_POLICY, policy);
    	expire   = System.getProperty(PROPERTY_KEY_EXPIRE, expire);
    	
    	// apply the actual configuration 
    	m_capacity = getLong(capacity,500L);
    	// A policy read here is not range-checked the way setUpdateCheckPolicy checks it. A value
    	// outside 0..2 means no policy branch in get applies.
    	m_checkPolicy = (int) getLong(policy, POLICY_ALWAYS_CHECK);
    	m_checkExpire = getLong(expire,1000L);
    	m_name = name;
	}
	
	/**
	 * store the configuration parameters 
	 */
	private void saveConfig() {
		// Classpath resources and a missing config file cannot be written, so changes made at
		// runtime last only for the lifetime of this instance.
		if ((m_config == null) || (m_config.startsWith("classpath") == true)) {
			LOGGER.warn("Cannot persist cache configuration to " + m_config);
			return;
		}
		OutputStream out = null;
		try {
			Properties configs = new Properties();
        	configs.put(PROPERTY_KEY_CAPACITY,String.valueOf(m_capacity));
        	configs.put(PROPERTY_KEY_POLICY,String.valueOf(m_checkPolicy));
        	configs.put(PROPERTY_KEY_EXPIRE,String.valueOf(m_checkExpire));
        	// The name is written only when it differs from the default, which keeps a default
        	// setup free of a name key.
        	if (!DEFAULT_NAME.equals(m_name)){
        		configs.put(PROPERTY_KEY_NAME,m_name);
        	}
			out = new FileOutputStream(m_config);
			configs.store(out,null);
			LOGGER.info("Persist cache configuration to " + m_config);
		} catch (IOException exp) {
			LOGGER.error("Cannot persist cache configuration to " + m_config +
					" - " + exp.getMessage());
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Creates a new cache with the desired capacity. 
	 *
	 * @param capacity the maximum number of items the cache can contain
	 * @return the new cache instance
	 */
	private Cache<String, ICacheableResource> newCache(long capacity) {
		// recordStats is required, because without it every JMX hit and miss statistic reads zero.
		return CacheBuilder.newBuilder().maximumSize(capacity).recordStats().build();
	}
	
	/**
	 * The cache registers itself for the JMX bean interface. 
	 *
	 * @param cachename the name of the cache instance 
	 */
	private void registerMXBean(String cachename) {
		// The ObjectName is built from the configured cache name. A name holding characters that
		// are illegal in an ObjectName throws, and the exception is caught below.
		String name = String.format("%s:type=%s,name=%s","Spatial Server",cachename,"Cache");
		try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer(); 
			ObjectName mxBeanName = new ObjectName(name); 
			if (!server.isRegistered(mxBeanName)) {
			    server.registerMBean(this, mxBeanName);
			} 
		} catch (Throwable ex) {
			LOGGER.warn("Unable to register cache JMX beans - " + ex.getMessage());
		} 
	}
	
	/**
	 * helper to parse long numbers
	 * 
	 * @param value the new number as string
	 * @param def default number as long
	 * @return the parsed number or the default, if not parsable 
	 */
	private long getLong(String value, long def) {
		try {
			// A null value, such as a property that was never set, also ends in the default,
			// because parseLong throws on null.
			return Long.parseLong(value);
		} catch (Exception exp) {
			return def;
		}
	}
	
	/**
	 * Wrapper to handle the updating policy in cache
	 */
    class TimestempWrapper implements ICacheableResource {
		 /**
		  * The timestamp is touched only by get under CHECK_EXPIRE. All other calls are delegated
		  * unchanged to the wrapped resource.
		  */
		 long m_lastChecked = 0;
		 ICacheableResource m_value;
		 
		 TimestempWrapper(ICacheableResource value) {
			 m_value = value;
			 m_lastChecked = System.currentTimeMillis();
		 }

		@Override
		public ICacheableResource getCopy() {
			return m_value.getCopy();
		}

		@Override
		public String getId() {
			return m_value.getId();
		}

		@Override
		public String getPath() {
			return m_value.getPath();
		}

		@Override
		public String getType() {
			return m_value.getType();
		}

		@Override
		public Calendar getLastModified() {
			return m_value.getLastModified();
		}
		
		@Override
		public boolean isModified() {
			return m_value.isModified();
		}
		
		@Override
		public boolean isModified(Session session) {
			return m_value.isModified(session);
		}

		 long getLastChecked() {
			 return m_lastChecked;
		 }

		 void setLastChecked(long timestemp) {
			 m_lastChecked = timestemp;
		 }
	} // TimestempWrapper
} // ResourceCache
