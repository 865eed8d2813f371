package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.geometry.DirectPosition;

/**
 * The <code>IGeographicTransform</code> is the superinterface for
 * datum geographic transformations.
 */
public interface IGeographicTransform
{

	/**
	 * Returns the source <code>GeodeticDatumOperation</code>.
	 * @return the source <code>GeodeticDatumOperation</code>.
	 */
    GeodeticDatumOperation getSource();
    
	/**
	 * Returns the destination <code>GeodeticDatumOperation</code>.
	 * @return the destination <code>GeodeticDatumOperation</code>.
	 */
    GeodeticDatumOperation getDestination();

    /**
     * Transforms points from source to destination.
     * All data is to be in decimal degrees.
     * @param source the input position to transform from.
     * @param destination the input position to transform to.
     * @return true if the transform is successful.
     */
    boolean transform(
        final DirectPosition source,
        final DirectPosition destination);
}
