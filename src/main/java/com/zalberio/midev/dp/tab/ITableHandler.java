package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.TABFile;

/**
 * Opens one special kind of .tab table (seamless, raster, GeoPackage-backed). Handlers are found
 * with {@link java.util.ServiceLoader}; a plain table is opened by {@link NativeTableHandler}.
 */
public interface ITableHandler
{
    /**
     * @return the table, or null if the .tab is not of this handler's kind
     */
    IDataSourceTable openTable(NativeDataSource dataSource, NativeTableDefinition tableDefinition, TABFile fileTAB);
}
