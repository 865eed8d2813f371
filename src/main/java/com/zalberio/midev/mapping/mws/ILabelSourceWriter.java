package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.IFeatureLabelSource;

/**
 * Contract for writing a label source to an xml writer.
 *
 */
public interface ILabelSourceWriter {

	/**
	 * Writes one element for the label source.
	 */
	public void write(IFeatureLabelSource labelSource);
}
