/*
 * Stand-in for the GeoAPI interface org.opengis.referencing.crs.CRSFactory as GeoTools carries it
 * (GeoTools is served by no registry). Only what WKTCoordSysProvider uses.
 */
package org.opengis.referencing.crs;

/**
 * Builds coordinate reference systems.
 */
public interface CRSFactory {

    /**
     * @param wkt the WKT text of a coordinate reference system.
     * @return the coordinate reference system.
     * @throws IllegalArgumentException if the text is no WKT coordinate reference system.
     */
    CoordinateReferenceSystem createFromWKT(String wkt);
}
