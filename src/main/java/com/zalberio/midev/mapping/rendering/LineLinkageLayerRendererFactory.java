/*
 * Supplies line linkage renderers: each create call returns a new LineLinkageLayerRenderer bound
 * to the given canvas, and the factory itself holds no state.
 */
package com.zalberio.midev.mapping.rendering;

/**
 * <code>LineLinkageLayerRendererFactory</code> is a <code>ILineLinkageLayerRendererFactory</code> which 
 * constructs <code>LineLinkageLayerRenderer</code>s.
 */
public final class LineLinkageLayerRendererFactory implements ILineLinkageLayerRendererFactory
{
	/**
	 * @see com.zalberio.midev.mapping.rendering.ILineLinkageLayerRendererFactory#create(com.zalberio.midev.mapping.rendering.IMapCanvas)
	 */
	@Override
	public ILineLinkageLayerRenderer create(IMapCanvas mapCanvas)
	{
		// A null canvas fails the renderer constructor's ArgumentValidator check rather than being
		// checked here.
		return new LineLinkageLayerRenderer(mapCanvas);
	}
}
