package com.zalberio.midev.mapping.rendering.jfreechart;

/**
 * Interface to be able to get access of initializing PiePlot properties.
 */
public interface IPiePlot
{
	/** Initializes the section paint map. */	
    void initSectionPaintMap();
}
