/*
 * Creates a MapCatalog bound to whichever JDBC connection is passed in; the factory holds no state
 * of its own.
 */
package com.zalberio.midev.dp.jdbc.mapcatalog;

import com.zalberio.midev.dp.mapcatalog.IMapCatalog;
import com.zalberio.midev.dp.mapcatalog.IMapCatalogFactory;

import java.sql.Connection;

/**
 * Factory which creates MapCatalog instances.
 *
 * @see MapCatalog
 */
public class MapCatalogFactory implements IMapCatalogFactory {

    /**
     * Constructs MapCatalogFactory.
     */
    public MapCatalogFactory() {
    }

    @Override
    public IMapCatalog createMapCatalog(Connection connection) {
        return new MapCatalog(connection);
    }
}
