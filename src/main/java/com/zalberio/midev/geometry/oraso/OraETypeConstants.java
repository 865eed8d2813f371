/*
 * Names the Oracle Spatial element-type codes for points, lines, compound lines and simple and
 * compound outer and inner rings, together with interpretation codes.
 */
package com.zalberio.midev.geometry.oraso;

/**
 * The ETYPE integers used internally within Oracle Spatial
 */
class OraETypeConstants
{

    public static final int OUTER_RING = 1003;
    public static final int INNER_RING = 2003;
    public static final int COMPOUND_OUTER_RING = 1005;
    public static final int COMPOUND_INNER_RING = 2005;
    /**
     * Point, straight-line and simple-polygon interpretations share the value 1, so the value
     * alone cannot tell them apart.
     */
    public static final int POINT_INTERPRETATION = 1;
    public static final int STRAIGHT_LINE_INTERPRETATION = 1;
    public static final int SIMPLE_POLYGON_INTERPRETATION = 1;

    public static final int POINT = 1;
    public static final int LINE = 2;
    public static final int COMPOUND_LINE = 4;

    public static final int RECTANGLE_INTERPRETATION = 3;

    public static final int CIRCULAR_ARC_INTERPRETATION = 2;
}
