/*
 * Renders a label layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.labeling.ILabelLayer;

public interface ILabelLayerRenderer
{
    void render(ILabelLayer layer);
}
