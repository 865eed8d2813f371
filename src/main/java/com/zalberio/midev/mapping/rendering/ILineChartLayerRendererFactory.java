/*
 * Creates a line chart layer renderer bound to the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface ILineChartLayerRendererFactory
{
    ILineChartLayerRenderer create(IMapCanvas canvas);
}
