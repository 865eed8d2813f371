package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;

/**
 * Responsible for writing a line linkage layer to xml.
 *
 */
public interface ILineLinkageLayerWriter {

	/**
	 * Writes one element for the line linkage layer.
	 */
	public void write(ILineLinkageLayer layer);

}
