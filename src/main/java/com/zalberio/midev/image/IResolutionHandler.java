package com.zalberio.midev.image;

import javax.imageio.metadata.IIOMetadata;

/**
 * Writes an image resolution into the metadata of an image about to be written.
 */
public interface IResolutionHandler {

	/**
	 * Changes the metadata in place, before the image is written with it.
	 */
	void setResolution(IIOMetadata metadata);
}
