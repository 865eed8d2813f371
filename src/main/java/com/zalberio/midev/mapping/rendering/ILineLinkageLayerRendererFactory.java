/*
 * Creates a line linkage layer renderer bound to a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface ILineLinkageLayerRendererFactory
{
    ILineLinkageLayerRenderer create(IMapCanvas canvas);
}
