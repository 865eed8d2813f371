package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.ILabelLayer;

/**
 * Responsible for writing label layer to an xml writer.
 *
 */
public interface ILabelLayerWriter {


	/**
	 * Writes one element for the label layer.
	 */
	public void write(ILabelLayer layer);

}
