package com.zalberio.midev.repository.cache;

/**
 * JMX bean to expose Resource Cache information.
 *  
 */

public interface ICacheMXBean {
	
	/**
	 * @return the number of cache hits
	 */
	long getHitCount();
	
	/**
	 * @return the rate of cache hit request
	 */
	double getHitRate();
	
	/**
	 * @return the number of cache miss
	 */
	long getMissCount();
	
	/**
	 * @return the rate of cache miss request
	 */
	double getMissRate();
	
	/**
	 * @return the number of the whole requests
	 */
	long getRequestCount();
	
	/**
	 * @return the number of items in the cache
	 */
	long getSize();
	
	/**
	 * The capacity is the total number of items the cache can hold. 
	 * @return the maximum capacity
	 */
	long getCapacity();
	
	/**
	 * @return the number of items loaded into the cache
	 */
	long getLoadCount();
	
	/**
	 * @see com.zalberio.midev.repository.cache.ResourceCache#getUpdateCheckPolicy()
	 * @return The update check policy defined in ResourceCache. 
	 */
	int getUpdateCheckPolicy();	
	
	/**
	 * @see com.zalberio.midev.repository.cache.ResourceCache#setUpdateCheckPolicy(int)
	 * @param policy The update check policy defined in ResourceCache. 
	 */
	void setUpdateCheckPolicy(int policy);
	
	/**
	 * The expire period describes how long the resource should be checked again. 
	 * @return the expire period in ms
	 */
	long getExpire();
	
	/**
	 * The expire period describes how long the resource should be checked again. 
	 * @param expire The maximum expire period in ms
	 */
	void setExpire(long expire);
	
	/**
	 * Clear the cache content. 
	 */
	void clear();
	
	/**
	 * Evict an object from the cache.
	 * 
	 */
	void remove(String path);
	
	/**
	 * Change the maximum number of items the cache can hold. 
	 * It will reset the map; 
	 * 
	 * @param newCapacity new capacity
	 */
	void changeCapacity(long newCapacity);
	
	/**
	 * List all the cached resources paths to retrieve the data from the cache. 
	 * 
	 * @return the list of cached resource paths
	 */
	String[] listCachedResourceNames();

} // ICacheMXBean
