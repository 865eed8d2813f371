package com.zalberio.midev.geometry;

/**
 * An ellipse inside a bounding rectangle.
 */
public interface ILegacyEllipse extends IFeatureGeometry
{
    IRectangle getRectangle();

    /**
     * Returns the ellipse as polygons of a default number of points.
     */
    IMultiPolygon asMultiPolygon();

    /**
     * numPoints replaces the default point count of asMultiPolygon().
     */
    IMultiPolygon asMultiPolygon(int numPoints);
}
