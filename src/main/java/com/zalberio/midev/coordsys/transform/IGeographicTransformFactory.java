package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;

/**
 * A factory for creating an IGeographicTransform.
 */
public interface IGeographicTransformFactory 
{
    /**
     * Creates a new IGeographicTransform.
     * @param source The source.
     * @param destination The destination.
     * @return A new IGeographicTransform instance.
     * @pre source != null
     * @pre destination != null
     * @pre this.isSuitable(source, destination) == true
     * @post source.sameAs(result.getSource())
     * @post destination.sameAs(result.getDestination())
     */
    IGeographicTransform newInstance(GeodeticDatumOperation source, GeodeticDatumOperation destination);

    /**
     * Tests whether a specific source and destination will be suitable for an IGeographicTransform 
     * created by this factory.
     * @param source The source.
     * @param destination The destination.
     * @return <code>true</code> if an IGeographicTransform created with this source and destination will function.
     * @pre source != null
     * @pre destination != null
     */
    boolean isSuitable(GeodeticDatumOperation source, GeodeticDatumOperation destination);
    
    /**
     * Call the dispose method to properly clean up and reclaim any resources.
     */
    void dispose();
}
