/*
 * Holds a continue-on-exception flag and a per-layer list that starts empty and is filled by
 * adding to the list the getter returns.
 */
package com.zalberio.midev.mapping.rendering;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains information on how a RenderContext should render
 * its Layers.
 */
public final class RenderInformation
{

	private boolean m_continueOnException;

	public boolean isContinueOnException()
	{
		return m_continueOnException;
	}

	/**
	 * Only overwrites the flag given to the constructor; the layer list is left unchanged.
	 */
	public void setLayerRenderInformation(boolean continueOnException)
	{
		this.m_continueOnException = continueOnException;
	}
	private final List<LayerRenderInformation> layerRenderInformation = new ArrayList<>();
	

	/**
	 * Returns the field itself, so callers' additions change this object.
	 */
	public List<LayerRenderInformation> getLayerRenderInformation()
	{
		return layerRenderInformation;
	}

	public RenderInformation(boolean continueOnException)
	{
		this.m_continueOnException = continueOnException;
	}
}
