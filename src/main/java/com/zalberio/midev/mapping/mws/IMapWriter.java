package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IMapAndView;

/**
 * Responsible for writing IMapAndView to an xml writer using the MWS schema.
 *
 */
public interface IMapWriter {

	/**
	 * Writes the map to an xml writer using the MWS schema.
	 *
	 * @param map the map to write
	 */
	public void write(IMapAndView map);
}
