package com.zalberio.midev.raster.mrr.components;

import com.sun.jna.ptr.LongByReference;

/**
 * Colour table that writes itself into an algorithm builder handle.
 */
public interface IColorTable {
    /**
     * Set the style in the given algorithm builder.
     *
     * @param algorithmHandle algorithm builder handle.
     */
    public void setStyleInHandle(LongByReference algorithmHandle);
}
