package com.zalberio.midev.unit;

import com.zalberio.midev.util.PublicAPI;

/**
 * The different types of computations for measurements.
 */
@PublicAPI
public enum ComputationType {
    /**
     * Cartesian measurements computed using a plane abstraction.
     */
    CARTESIAN,
    /**
     * Spherical measurements computed using an ellipsoid abstraction.
     */
    SPHERICAL
}
