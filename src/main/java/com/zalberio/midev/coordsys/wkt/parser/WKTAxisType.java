/*
 * Axis directions, matching the parser's NORTH to OTHER direction tokens.
 */
package com.zalberio.midev.coordsys.wkt.parser;

enum WKTAxisType {
    NORTH, SOUTH,
    EAST, WEST,
    UP,  DOWN,
    OTHER;
}
