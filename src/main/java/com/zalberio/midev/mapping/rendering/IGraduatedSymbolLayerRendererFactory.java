/*
 * Creates a graduated symbol layer renderer bound to the given map canvas.
 */
package com.zalberio.midev.mapping.rendering;

public interface IGraduatedSymbolLayerRendererFactory
{
    IGraduatedSymbolLayerRenderer create(IMapCanvas canvas);
}
