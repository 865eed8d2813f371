package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IFeatureLayer;

/**
 * Interface responsible for writing a feature layer to xml.
 *
 */
public interface IFeatureLayerWriter {

	/**
	 * Writes one FeatureLayer element for the layer.
	 */
	public void write(IFeatureLayer layer);
}
