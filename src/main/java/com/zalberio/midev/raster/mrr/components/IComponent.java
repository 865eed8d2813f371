package com.zalberio.midev.raster.mrr.components;

import com.sun.jna.ptr.LongByReference;

/**
 * Component that writes itself into an algorithm builder handle.
 */
public interface IComponent {
    /**
     * Set the style in the given algorithm builder.
     *
     * @param algorithmHandle algorithm builder handle.
     */
    public void setStyleInHandle(LongByReference algorithmHandle);
}
