/*
 * Stand-in for GeoTools' org.geotools.referencing.ReferencingFactoryFinder (GeoTools is served by
 * no registry). Only what WKTCoordSysProvider uses. The factory it hands out checks that the text
 * is a bracketed WKT coordinate reference system and keeps the text; it has no EPSG database.
 */
package org.geotools.referencing;

import java.util.Map;

import org.opengis.referencing.crs.CRSFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class ReferencingFactoryFinder {

    private static final String[] ROOTS = {"PROJCS", "GEOGCS", "GEOCCS", "COMPD_CS", "VERT_CS", "LOCAL_CS"};

    private ReferencingFactoryFinder() {
    }

    /**
     * @param hints ignored; may be null.
     * @return the factory that builds coordinate reference systems from WKT.
     */
    public static CRSFactory getCRSFactory(Map<?, ?> hints) {
        return ReferencingFactoryFinder::createFromWKT;
    }

    private static CoordinateReferenceSystem createFromWKT(String wkt) {
        final String text = wkt.trim();
        boolean knownRoot = false;
        for (String root : ROOTS) {
            knownRoot |= text.startsWith(root + "[");
        }
        if (!knownRoot || CRS.closingBracket(text, text.indexOf('[')) != text.length() - 1) {
            // GeoTools throws FactoryException here. This stub throws IllegalArgumentException and
            // checks only the root name and the brackets.
            throw new IllegalArgumentException("Not a WKT coordinate reference system: " + wkt);
        }
        return () -> text;
    }
}
