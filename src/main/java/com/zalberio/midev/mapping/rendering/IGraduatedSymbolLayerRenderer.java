/*
 * Renders a graduated symbol layer onto a map canvas.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.IGraduatedSymbolLayer;

public interface IGraduatedSymbolLayerRenderer
{
    void render(IGraduatedSymbolLayer layer);
}
