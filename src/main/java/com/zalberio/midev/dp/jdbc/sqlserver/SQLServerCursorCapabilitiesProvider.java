package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.CursorCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider;

import java.util.Map;

/**
 *  Provides the cursor capabilities of SQL Server
 */
class SQLServerCursorCapabilitiesProvider implements ICursorCapabilitiesProvider {

    /**
     * Singleton instance
     */
    private static SQLServerCursorCapabilitiesProvider INSTANCE = new SQLServerCursorCapabilitiesProvider();

    /**
     * Constructor
     */
    private SQLServerCursorCapabilitiesProvider() {
    }

    /**
     * Get the singleton instance.
     * @return the instance
     */
    public static SQLServerCursorCapabilitiesProvider getInstance() {
        // Shared instance; create builds a new map on each call, so callers may change the result.
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider#create()
     */
    public Map<CursorProperties, Object> create() {

        // Starts from the generic capabilities and only adds to them.
        Map<CursorProperties, Object> cursorMap = CursorCapabilitiesProvider.getInstance().create();

        // SQL Server can handle paginated data.
        cursorMap.put(CursorProperties.PAGEABLE, Boolean.TRUE);

        return cursorMap;
    }

}
