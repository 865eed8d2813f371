package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.labeling.strategy.IStrategyFactory;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Creates instances of a 'label layer renderer'.
 */
public final class LabelLayerRendererFactory
implements ILabelLayerRendererFactory
{
	/**
	 * constructor 
	 */
	public LabelLayerRendererFactory()
	{		
	}
	
	/**
	 * Creates a new instance.
	 * @param mapCanvas the map canvas
	 * @param strategyFactory the label collision strategy factory.
	 * @return a new instance.
	 */
	public ILabelLayerRenderer create(final IMapCanvas mapCanvas, final IStrategyFactory strategyFactory)
	{
		// The strategy factory is not checked here; the constructor rejects a null one.
		ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
		return new LabelLayerRenderer(mapCanvas, strategyFactory);
	}
}
