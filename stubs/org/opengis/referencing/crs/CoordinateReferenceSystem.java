/*
 * Stand-in for the GeoAPI interface org.opengis.referencing.crs.CoordinateReferenceSystem as
 * GeoTools carries it (GeoTools is served by no registry). Only what WKTCoordSysProvider uses.
 */
package org.opengis.referencing.crs;

/**
 * A coordinate reference system, known here by its WKT text.
 */
public interface CoordinateReferenceSystem {

    /**
     * @return the WKT text of this coordinate reference system.
     */
    String toWKT();
}
