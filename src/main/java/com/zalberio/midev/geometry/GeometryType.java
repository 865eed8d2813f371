/*
 * Lists the geometry kinds returned by IGeometry.getType. The unmodifiable set groups the five
 * kinds that cover an area, leaving out points, curves, rings, arcs, text and mixed collections.
 */
package com.zalberio.midev.geometry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The kinds of geometry.
 */
public enum GeometryType
{
    POINT,
    MULTI_POINT,
    LINE_STRING,
    CURVE,
    RING,
    MULTI_CURVE,
    POLYGON,
    MULTI_POLYGON,
    RECTANGLE,
    ROUNDED_RECTANGLE,
    ELLIPSE,
    LEGACY_ARC,
    LEGACY_TEXT,
    MULTI_FEATURE_GEOMETRY;

    /**
     * The types that cover an area.
     */
    public static final Set<GeometryType> ALL_GEOMETRY_WITH_AREA_TYPE = Collections.unmodifiableSet(
            EnumSet.of(POLYGON, MULTI_POLYGON, RECTANGLE, ROUNDED_RECTANGLE, ELLIPSE));
}
