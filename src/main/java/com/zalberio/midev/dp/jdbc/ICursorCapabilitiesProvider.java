package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;

import java.util.Map;

/**
 * Creates the cursor capabilities of a JDBC data source.
 */
public interface ICursorCapabilitiesProvider {

	/**
	 * Creates the Cursor- or ResultSet-Capabilities represented in <code>CursorProperties</code>.
	 * These Capabilities define the behavior of the returned <code>ResultSet</code>s.
	 * @return a Map containing the {@link CursorProperties} with the associated values.
	 */
	Map<CursorProperties, Object> create();
}
