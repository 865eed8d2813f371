package com.zalberio.midev.mapping.rendering;

/**
 * Class to maintain information about layers which cannot be rendered.
 */
public final class LayerRenderInformation
{
	/**
	 * Name of the layer
	 */
	private String m_layerName;
	
	/**
	 * Reason why the layer cannot be rendered.
	 */
	private String m_layerRenderIssue;
	
	/**
	 * Gets the name of the layer which cannot be renderd
	 * @return the m_layerName
	 */
	public String getLayerName() 
	{
		return m_layerName;
	}
	
	/**
	 * Gets the details of the issue
	 * @return the detailed issue
	 */
	public String getRenderIssue()
	{
		return m_layerRenderIssue;
	}
	
	/**
	 * Sets the layer name
	 * @param value The layer name
	 */
	public void setLayerName(final String value)
	{
		m_layerName = value;
	}
	
	/**
	 * Sets the render issue
	 * @param value The render issue
	 */
	public void setLayerRenderIssue(final String value)
	{
		m_layerRenderIssue = value;
	}
	
	/**
	 * Gets the formatted issue to be logged
	 * @return The formatted issue 
	 */
	public String getLayerIssue() 
	{
		 // No separators are inserted, so a layer named "Roads" gives "Layer - Roadshas
		 // configuration issue.Cause - ..." and a null field prints as "null".
		 final StringBuilder layerIssue = new StringBuilder();
		 layerIssue.append("Layer - ");
		 layerIssue.append(m_layerName);
		 layerIssue.append("has configuration issue.");
		 layerIssue.append("Cause - ");
		 layerIssue.append(m_layerRenderIssue);
		 return layerIssue.toString();
	}
}
