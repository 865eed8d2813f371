/*
 * Contract that creates a placement strategy bound to a given map canvas.
 */
package com.zalberio.midev.mapping.labeling.strategy;

import com.zalberio.midev.mapping.rendering.IMapCanvas;

public interface IStrategyFactory {

	public IStrategy newInstance(IMapCanvas canvas);
}
