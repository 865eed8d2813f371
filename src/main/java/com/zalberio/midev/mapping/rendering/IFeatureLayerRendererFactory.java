/*
 * Creates a feature layer renderer that draws on the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface IFeatureLayerRendererFactory
{
    IFeatureLayerRenderer create(IMapCanvas canvas);
}
