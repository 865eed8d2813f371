package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.labeling.strategy.IRenderableLabelCollection;
import com.zalberio.midev.mapping.labeling.strategy.IStrategy;
import com.zalberio.midev.mapping.labeling.strategy.IStrategyFactory;
import com.zalberio.midev.mapping.labeling.strategy.LabelPlacementResult;
import com.zalberio.midev.mapping.labeling.strategy.RenderableLabelCollection;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Renders a label layer.
 */
public final class LabelLayerRenderer 
implements ILabelLayerRenderer
{		
	/**
	 *  Logger
	 */
	private static final Logger LOG = Logger.getInstance(LabelLayerRenderer.class);
	
	/**
	 * Gets the Label Strategy 
	 */
	private final IStrategy m_strategy;

	/**
	 * the drawing context
	 */
	private final IMapCanvas m_mapCanvas;
	
	/**
	 * The label collection.
	 */
	private final IRenderableLabelCollection m_labels = new RenderableLabelCollection();

	/**
	 * constructor
	 * @param mapCanvas the map canvas
	 * @param strategyFactory the collision strategy factory.
	 */
	public LabelLayerRenderer(final IMapCanvas mapCanvas, final IStrategyFactory strategyFactory)
	{
		// Both references are checked before the strategy is built, so a null canvas or factory
		// fails here rather than inside the factory call.
		ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
		ArgumentValidator.assertNotNullReference("strategy", strategyFactory);
		m_mapCanvas = mapCanvas;
		// One strategy instance is bound to this canvas for the renderer's whole life and is
		// shared by every layer it renders.
		m_strategy = strategyFactory.newInstance(mapCanvas);
	}

	/**
	 * Renders this layer using the strategy before rendering
	 * the accepted labels.
	 * @param layer the layer.
	 */
	public void render(final ILabelLayer layer)
	{			
		LOG.debug("Rendering ILabelLayer " + layer.getDescription());		
		// The labels accepted from earlier layers are passed in, so the strategy can reject labels
		// that would collide with ones already drawn.
		final LabelPlacementResult  labelPlacementResult = m_strategy.processLayer(layer, m_mapCanvas.getMapView().getView(), m_labels);

		// Only labels the strategy accepted are drawn; rejected ones are dropped silently.
		for (IRenderableLabel label : labelPlacementResult.getAcceptedLabels())
		{
			label.render();
		}
	
		// Accepted labels are added after drawing, so the next layer rendered by this instance is
		// tested against them; the collection only grows.
		m_labels.addAll(labelPlacementResult.getAcceptedLabels());
	}
}
