package com.zalberio.midev.coordsys.projection;

/**
 * Defines the parameter types required by projections.
 */
public enum ProjectionParamType
{
    /**
     * Not every projection uses every type; each factory lists the subset it needs in
     * getParamInfo.
     */
    ORIGIN_LONGITUDE, ORIGIN_LATITUDE,
    STANDARD_PARALLEL_1, STANDARD_PARALLEL_2,
    AZIMUTH, BEARING, SCALE_FACTOR,
    FALSE_EASTING, FALSE_NORTHING,
    RANGE
}
