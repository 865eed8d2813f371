package com.zalberio.midev.coordsys.transform.config;

import com.zalberio.midev.coordsys.transform.IGeographicTransformFactory;

import java.util.List;

/**
 * A configuration of IGeographicTransformFactory objects.
 * 
 */
public interface IDatumTransformConfiguration 
{
    /**
     * Retrieves the list of IGeographicTransformFactory objects in this configuration.
     * @return The list of IGeographicTransformFactory objects in this configuration.
     * @post result != null
     */
    List<IGeographicTransformFactory> getTransforms();

    /**
     * Call the dispose method to properly clean up and reclaim any resources.
     */
    void dispose();
}
