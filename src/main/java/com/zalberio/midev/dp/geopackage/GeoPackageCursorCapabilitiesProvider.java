/*
 * Supplies the cursor capabilities for GeoPackage tables: the generic JDBC capability map, with
 * PAGEABLE forced to true.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.CursorCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider;

import java.util.Map;

final class GeoPackageCursorCapabilitiesProvider implements ICursorCapabilitiesProvider {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static GeoPackageCursorCapabilitiesProvider INSTANCE = new GeoPackageCursorCapabilitiesProvider();

    private GeoPackageCursorCapabilitiesProvider() {
    }

    public static GeoPackageCursorCapabilitiesProvider getInstance() {
        return INSTANCE;
    }

    @Override public Map<CursorProperties, Object> create() {
        // Starts from the generic JDBC defaults and overrides only PAGEABLE, so the put below
        // needs the returned map to be modifiable.
        Map<CursorProperties, Object> cursorMap = CursorCapabilitiesProvider.getInstance().create();
        cursorMap.put(CursorProperties.PAGEABLE, Boolean.TRUE);
        return cursorMap;
    }

}
