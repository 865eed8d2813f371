/*
 * Declares a factory that builds an IMapCatalog from a JDBC Connection.
 */
package com.zalberio.midev.dp.mapcatalog;

import java.sql.Connection;

public interface IMapCatalogFactory
{
	public IMapCatalog createMapCatalog(Connection con);
}
