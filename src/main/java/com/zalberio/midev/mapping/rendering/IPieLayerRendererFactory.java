/*
 * Creates a pie layer renderer that draws on the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface IPieLayerRendererFactory
{
    IPieLayerRenderer create(IMapCanvas canvas);
}
