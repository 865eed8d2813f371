package com.zalberio.midev.dp.mapcatalog;

import com.zalberio.midev.data.DataSourceEntityDescription;

import java.util.List;
import java.util.Map;

/**
 * An interface for MapInfo proprietary catalog table access.
 *
 */
public interface IMapCatalog
{
	/**
	 * @param describedEntity An entity to associate to its
	 * {@link com.zalberio.midev.dp.mapcatalog.Entry Entry} in the catalog.
	 *
	 * @return A list of {@code Entry} instances describing the target.
	 */
	List<Entry> getEntries(DataSourceEntityDescription describedEntity);

	/**
	 * The same as getEntries() method, with the exception that the catalog tables are
	 * locked for update before building {@code Entry} instances. This method is meant
	 * for publish situations.
	 *
	 * @param describedEntity An entity to associate to its {@link com.zalberio.midev.dp.mapcatalog.Entry Entry} in the catalog.
	 * 
	 * @return A list of {@code Entry} instances describing the target.
	 */
	List<Entry> getEntriesForUpdate(DataSourceEntityDescription describedEntity);
	
	/**
	 * Stops this {@code IMapCatalog}. After invoking this method, the object will not accept
	 * any calls to {@link com.zalberio.midev.dp.mapcatalog.IMapCatalog#getEntries(DataSourceEntityDescription)}.
	 */
	public void close();

	/**
	 * @return True after the catalog has been closed.
	 */
	public boolean isClosed();

	/**
	 * @return A map of all {@link com.zalberio.midev.dp.mapcatalog.Entry entries} in this catalog.
	 */
	Map<String, Entry> getAllEntries();

	/**
	 * Updates an Entry so that it is guaranteed to exist, regardless of whether it already exists or not.
	 *
	 * @param entry The Entry to be registered in the catalog.
	 *
	 */
	void update(Entry entry);

	/**
	 * Deletes the entry for the describedEntity
	 *
	 * @param describedEntity Entity to be deleted.
	 */
	void delete(DataSourceEntityDescription describedEntity);
}
