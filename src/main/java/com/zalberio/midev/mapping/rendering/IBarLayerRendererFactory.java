/*
 * Creates a bar layer renderer that draws on the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface IBarLayerRendererFactory
{
    IBarLayerRenderer create(IMapCanvas canvas);
}
