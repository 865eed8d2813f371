/*
 * Renders a pie layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.layers.pie.IPieLayer;

public interface IPieLayerRenderer
{
    void render(IPieLayer layer);
}
