/*
 * Renders a line linkage layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;

public interface ILineLinkageLayerRenderer
{
    void render(ILineLinkageLayer layer);
}
