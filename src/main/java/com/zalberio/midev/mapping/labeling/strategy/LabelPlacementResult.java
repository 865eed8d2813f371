/*
 * Immutable holder of the accepted and rejected label collections that one placement pass
 * produces.
 */
package com.zalberio.midev.mapping.labeling.strategy;

public final class LabelPlacementResult {
	
	private final IRenderableLabelCollection m_acceptedLabels;
	private final IRenderableLabelCollection m_rejectedLabels;
	
	/**
	 * Constructor
	 */
	public LabelPlacementResult(IRenderableLabelCollection acceptedLabels, IRenderableLabelCollection rejectedLabels) {
		// Both collections are kept by reference, so later changes to them show through the
		// getters.
		m_acceptedLabels = acceptedLabels;
		m_rejectedLabels = rejectedLabels;
	}
	
	/**
	 * Returns the labels accepted for rendering.
	 */
	public IRenderableLabelCollection getAcceptedLabels() {
		return m_acceptedLabels;
	}
	
	/**
	 * Returns the labels rejected for rendering.
	 */
	public IRenderableLabelCollection getRejectedLabels() {
		return m_rejectedLabels;
	}
}
