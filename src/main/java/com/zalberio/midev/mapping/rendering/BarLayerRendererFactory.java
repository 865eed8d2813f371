/*
 * Creates a new BarLayerRenderer bound to the given canvas on every create call.
 */
package com.zalberio.midev.mapping.rendering;

public final class BarLayerRendererFactory implements IBarLayerRendererFactory
{

    @Override
    public IBarLayerRenderer create(IMapCanvas mapCanvas)
    {
        return new BarLayerRenderer(mapCanvas);
    }

}
