package com.zalberio.midev.data;

import com.zalberio.midev.raster.core.IRasterMetadata;

/**
 * Metadata of a raster table.
 */
public interface IRasterTableMetadata<T>
{
    /**
     * T is the type carried by the raster metadata.
     */
    IRasterMetadata<T> getRasterMetadata();
}
