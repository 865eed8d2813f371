/*
 * Checks that the map canvas is not null, then returns a new FeatureLayerRenderer bound to it, so
 * each call yields a separate renderer.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.util.ArgumentValidator;

/**
 * Factory for creating {@link IFeatureLayerRenderer}s.
 */
public final class FeatureLayerRendererFactory implements IFeatureLayerRendererFactory {

    /** {@inheritDoc} */
    @Override
    public IFeatureLayerRenderer create(final IMapCanvas mapCanvas) {
        ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);

        // No renderer is cached or shared between canvases.
        return new FeatureLayerRenderer(mapCanvas);
    }
}
