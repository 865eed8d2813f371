/*
 * Creates a label layer renderer from a map canvas and a labeling strategy factory.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.labeling.strategy.IStrategyFactory;

public interface ILabelLayerRendererFactory
{
    ILabelLayerRenderer create(IMapCanvas canvas, IStrategyFactory strategyFactory);
}
