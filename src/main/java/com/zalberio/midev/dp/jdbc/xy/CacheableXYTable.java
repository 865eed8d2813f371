package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.IDataSourceTable;

/**
 * An XY table over a cacheable <code>IDataSourceTable</code>; its modified
 * state is taken from the wrapped base table.
 */
public final class CacheableXYTable extends XYTable implements ICacheable
{
    CacheableXYTable(final IDataSourceTable baseTable, final XYInfo xyInfo)
    {
        super(baseTable, xyInfo);
    }

    public boolean isModified()
    {
        // The base table must itself implement ICacheable, or this cast throws ClassCastException;
        // modified state is never tracked here.
        return ((ICacheable)getBaseTable()).isModified();
    }
    
}
