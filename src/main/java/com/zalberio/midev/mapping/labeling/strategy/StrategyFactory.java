/*
 * Creates one placement strategy per canvas. For each label source in the layer that is renderable
 * and visible in the canvas's map view, the strategy reads that source's labels and filters out
 * duplicate text according to each label's AllowDuplicate setting. It turns the remaining labels
 * into renderable labels through the canvas and fills in a missing major priority. It then
 * resolves overlaps by priority against the labels accepted so far in the same call.
 * m_processedLabels lives as long as the strategy instance and so spans calls, while the
 * INTERLAYER set is rebuilt on every call.
 */
package com.zalberio.midev.mapping.labeling.strategy;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.labeling.AllowDuplicate;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.labeling.ILabelInfoIterator;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.labeling.ILabelSource;
import com.zalberio.midev.mapping.labeling.LabelPriority;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.TextLabelInfo;
import com.zalberio.midev.mapping.rendering.IMapCanvas;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.style.StyledText;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class StrategyFactory implements IStrategyFactory{

	public IStrategy newInstance(IMapCanvas canvas) {
		return new Strategy(canvas);
	}

	/**
	 * Label placement strategy.
	 */
	private static class Strategy implements IStrategy{
		private final IMapCanvas m_canvas;
		/**
		 * Texts seen in every processLayer call on this instance. INTRALAYER checks against it,
		 * and INTERLAYER and ALL add to it.
		 */
		private Set<String> m_processedLabels = new HashSet<String>();
		private final static Logger LOG = Logger.getInstance(Strategy.class);


		public Strategy(IMapCanvas canvas) {
			m_canvas = canvas;
		}
		
		@Override
		public LabelPlacementResult processLayer(ILabelLayer labelLayer, Envelope view, IRenderableLabelCollection processedLabels) {		
			IRenderableLabelCollection acceptedLabels = new RenderableLabelCollection();
			IRenderableLabelCollection rejectedLabels = new RenderableLabelCollection();
			// Texts seen in this call only; only INTERLAYER checks against it.
			Set<String> duplicateLabels = new HashSet<String>();
	
		    final List<ILabelSource> labelSources = labelLayer.getLabelSources();

			// the source's position, counted from the end, is used as the default major priority
			int iLabelSource = labelSources.size();
			for (ILabelSource labelSource : labelSources) {
				// The counter is decremented before use, so with three sources the first gets 2,
				// the second 1 and the last 0.
				--iLabelSource;

				if (labelSource.isRenderable() && labelSource.getVisibilityConstraints().isVisible(m_canvas.getMapView())) {
					final ILabelInfoIterator labelIterator = labelSource.getLabels(m_canvas.getMapView());

					// The finally block disposes the iterator even when conversion or placement
					// throws.
					try {
						if (LOG.isTraceEnabled()) {
							if (labelIterator.hasNext()) {
								LOG.trace("Labels found to render for label source: " + labelSource.getName() + ".");
							} else {
								LOG.trace("No labels found to render for label source: " + labelSource.getName() + ".");
							}
						}

						while (labelIterator.hasNext()) {
							final ILabelInfo curLabel = labelIterator.next();
							// Overlap stays allowed unless the properties set it explicitly; a
							// null setting means allowed.
							boolean allowOverlap = true;

							final LabelProperties labelProps = curLabel.getProperties();
							if (labelProps.allowOverlap() != null) {
								allowOverlap = labelProps.allowOverlap().booleanValue();
							}

							boolean isDuplicate = false;
							// The cast throws ClassCastException for any label that is not a
							// TextLabelInfo.
							final StyledText[] styleTextArr = ((TextLabelInfo) curLabel).getText();

							if (labelProps.allowDuplicate() != null) {
								AllowDuplicate value = labelProps.allowDuplicate();
								// The label becomes a duplicate as soon as one text piece matches,
								// and the loop stops there. Pieces checked before that piece stay
								// recorded in the sets.
								for(StyledText styleText : styleTextArr) {
									String labelText = styleText.getText();
									switch (value) {
										case INTRALAYER:
											isDuplicate = m_processedLabels.contains(labelText);
											if (!isDuplicate) {
												m_processedLabels.add(labelText); 
											}
											break;
										case INTERLAYER:
											isDuplicate = duplicateLabels.contains(labelText);
											if (!isDuplicate) {
												duplicateLabels.add(labelText); 

												if (!m_processedLabels.contains(labelText)) {
													m_processedLabels.add(labelText);
												}
											}
											break;
										// ALL only records the text and never marks the label as a
										// duplicate.
										case ALL:
											if (!m_processedLabels.contains(labelText)) {
												m_processedLabels.add(labelText); 
											}
											break;
									}
									if (isDuplicate) {
										break;
									}
								}
							}

							if (!isDuplicate) {
								final IRenderableLabel renderableLabel = m_canvas.createRenderableLabel(curLabel);
	
								if (renderableLabel != null) {
									// Example: a label without a priority from the second of three
									// sources gets major priority 1.0. If only the major is
									// missing, the existing minor priority is kept.
									if (renderableLabel.getLabelInfo().getPriority() == null) {
										renderableLabel.getLabelInfo().setPriority(new LabelPriority((double) iLabelSource, null));
									} else if (renderableLabel.getLabelInfo().getPriority().getMajorPriority() == null) {
										renderableLabel.getLabelInfo().setPriority(new LabelPriority((double) iLabelSource, renderableLabel.getLabelInfo().getPriority().getMinorPriority()));
									}
		
									boolean intersects = false;
	
									if (!intersects) {
										if (!acceptedLabels.isEmpty()) {
											// Only accepted labels whose MBR intersects this
											// label's MBR are candidates; the exact bounds test
											// follows.
											final Iterator<IRenderableLabel> processedIterator = acceptedLabels.getLabels(renderableLabel.getBounds().getMBR());
											while (processedIterator.hasNext() && !intersects) {
												final IRenderableLabel nextLabel = processedIterator.next();
			
												// Only the new label's overlap setting counts here:
												// when it allows overlap, no candidate is checked
												// and the label is accepted.
												if (!allowOverlap && renderableLabel.getBounds().intersects(nextLabel.getBounds())) {
													//if the new label has same or lower priority, reject the new label
													if (LabelPriority.COMPARATOR.compare(renderableLabel.getLabelInfo().getPriority(), nextLabel.getLabelInfo().getPriority()) <=0) {
														rejectedLabels.add(renderableLabel);
														intersects = true;
													}
													else {	//if the new label has higher priority, remove old label from qualified labels
														// The existing label loses when the comparator ranks
														// the new one above it. The loop keeps going, so
														// several labels can be evicted; if a later
														// candidate then wins, the new label is rejected but
														// those evictions stand.
														processedIterator.remove();
														rejectedLabels.add(nextLabel);
													}
												}
											}
										}
									}
		
									if (!intersects) {
										acceptedLabels.add(renderableLabel);
									}
								}
			
							}
						}

					} finally {
						labelIterator.dispose();
					}
				}
			}

			return new LabelPlacementResult(acceptedLabels, rejectedLabels);
		}
	}
}
