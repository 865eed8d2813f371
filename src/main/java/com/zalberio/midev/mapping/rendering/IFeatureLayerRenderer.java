/*
 * Renders a feature layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.IFeatureLayer;

public interface IFeatureLayerRenderer
{
    void render(IFeatureLayer layer);
}
