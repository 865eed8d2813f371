/*
 * Describes a rounded rectangle by its bounding IRectangle and its x and y corner radii, and can
 * be turned into polygons.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.PaperLength;

/**
 * A rectangle with rounded corners.
 */
public interface ILegacyRoundedRectangle extends IFeatureGeometry
{
    IRectangle getRectangle();

    PaperLength getXRadius();

    PaperLength getYRadius();

    IMultiPolygon asMultiPolygon();
}
