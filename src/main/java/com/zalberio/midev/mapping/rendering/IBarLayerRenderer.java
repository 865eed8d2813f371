/*
 * Renders a bar layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.layers.bar.IBarLayer;

public interface IBarLayerRenderer
{
    void render(IBarLayer layer);
}
