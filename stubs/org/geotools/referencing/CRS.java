/*
 * Stand-in for GeoTools' org.geotools.referencing.CRS (GeoTools is served by no registry). Only
 * what WKTCoordSysProvider uses. Without an EPSG database, the identifier is the one the WKT
 * itself declares: the AUTHORITY clause of its root element.
 */
package org.geotools.referencing;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public final class CRS {

    private static final String AUTHORITY = "AUTHORITY[";

    private CRS() {
    }

    /**
     * @param crs the coordinate reference system.
     * @param fullScan ignored: there is no database to scan.
     * @return the identifier as "codespace:code", or null when the root element has no AUTHORITY.
     */
    public static String lookupIdentifier(CoordinateReferenceSystem crs, boolean fullScan) {
        String wkt = crs.toWKT();
        // Walks the children of the root element, skipping over each nested element.
        int i = wkt.indexOf('[') + 1;
        while (i > 0 && i < wkt.length()) {
            char c = wkt.charAt(i);
            if (c == '"') {
                i = wkt.indexOf('"', i + 1) + 1;
            } else if (wkt.startsWith(AUTHORITY, i)) {
                int end = closingBracket(wkt, i + AUTHORITY.length() - 1);
                String[] parts = wkt.substring(i + AUTHORITY.length(), end).split(",");
                if (parts.length != 2) {
                    return null;
                }
                return unquote(parts[0]) + ":" + unquote(parts[1]);
            } else if (c == '[') {
                i = closingBracket(wkt, i) + 1;
            } else {
                i++;
            }
        }
        return null;
    }

    private static String unquote(String s) {
        return s.trim().replace("\"", "");
    }

    /**
     * @return the index of the bracket that closes the one at <code>open</code>, or -1.
     */
    static int closingBracket(String wkt, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; open >= 0 && i < wkt.length(); i++) {
            char c = wkt.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '[') {
                depth++;
            } else if (!quoted && c == ']' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
