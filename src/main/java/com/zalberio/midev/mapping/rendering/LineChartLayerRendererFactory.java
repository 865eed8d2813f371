package com.zalberio.midev.mapping.rendering;

/**
 * Creates instances of a 'line chart layer renderer'.
 */
public final class LineChartLayerRendererFactory
implements ILineChartLayerRendererFactory
{
	/**
	 * constructor
	 */
	public LineChartLayerRendererFactory()
	{		
	}

	/**
	 * Creates a new instance.
	 * @param mapCanvas the map canvas
	 * @return a new instance.
	 */
	public ILineChartLayerRenderer create(IMapCanvas mapCanvas)
	{
		// No null check is made here; the constructor rejects a null canvas.
		return new LineChartLayerRenderer(mapCanvas);
	}

}
