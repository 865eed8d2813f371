package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IObjectThemeLayer;

/**
 * Responsible for writing an object theme layer to xml.
 *
 */
public interface IObjectThemeLayerWriter {

	/**
	 * Writes one element for the object theme layer.
	 */
	public void write(IObjectThemeLayer layer);

}
