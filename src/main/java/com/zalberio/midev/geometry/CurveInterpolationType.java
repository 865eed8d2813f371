package com.zalberio.midev.geometry;

/**
 * How a curve segment passes between its control points.
 */
public enum CurveInterpolationType
{
    /**
     * This is the only constant, so every segment reports LINEAR.
     */
    LINEAR
}
