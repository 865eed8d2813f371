/*
 * Renders a line chart layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;

public interface ILineChartLayerRenderer
{
    void render(ILineChartLayer layer);
}
