/*
 * Each create call returns a new GraduatedSymbolLayerRenderer bound to the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public final class GraduatedSymbolLayerRendererFactory implements IGraduatedSymbolLayerRendererFactory
{
    public IGraduatedSymbolLayerRenderer create(IMapCanvas mapCanvas)
    {
        return new GraduatedSymbolLayerRenderer(mapCanvas);
    }
}
