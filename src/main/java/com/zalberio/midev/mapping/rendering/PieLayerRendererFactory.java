package com.zalberio.midev.mapping.rendering;

/**
 * The JFreeChart based implementation of the IPieLayerRendererFactory interface.
 */
public final class PieLayerRendererFactory implements IPieLayerRendererFactory {

    /**
     * Creates a new pie layer renderer with the given map canvas to render to.
     * @param mapCanvas the map canvas to render to.
     * @return the new pie layer renderer.
     */
    @Override
    public IPieLayerRenderer create(final IMapCanvas mapCanvas) {
        // Each call gives a new renderer bound to the given canvas; a null canvas is rejected by
        // the constructor.
        return new PieLayerRenderer(mapCanvas);
    }
}
