/*
 * Contract that places a label layer's labels within a view, returning which were accepted and
 * which rejected.
 */
package com.zalberio.midev.mapping.labeling.strategy;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.labeling.ILabelLayer;

/**
 * Label placement strategy class.
 */
public interface IStrategy {

	public LabelPlacementResult processLayer(ILabelLayer layer, Envelope view, IRenderableLabelCollection processedLabels);

}
