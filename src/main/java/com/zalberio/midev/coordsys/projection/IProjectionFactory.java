package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.util.Code;

import java.util.Set;

/**
 * Creates projection instances for specified ProjectionParams and returns that Projection.
 * Implementations should support one or more EPSG or MapInfo codes.
 */
public interface IProjectionFactory {
	/**
	 * Set of EPSG and MapInfo codes that this factory can support
	 * @return set of codes supported.
	 */
	public Set<Code> getSupportedCodes();

	/**
	 * Returns an array of ProjectionParamType objects that represent type information
	 * about each of the parameters for this projection.
	 * @return an array of ProjectionParamType objects detailing this Projection's parameters
	 */
	public ProjectionParamType[] getParamInfo();
	
	/**
	 * Returns a new Projection instance that represents the supplied projectionParams.  
	 */
	public Projection createProjection(ProjectionParams projectionParams);
}
