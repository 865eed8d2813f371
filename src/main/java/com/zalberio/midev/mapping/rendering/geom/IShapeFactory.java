package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;

import java.awt.Shape;

/**
 * ShapeFactory is used to convert a Feature into a Shape.
 *
 */
public interface IShapeFactory {

    /**
     * Converts the input geometry to a Shape which will be
     * used for display purposes.
     *
     * @param geom
     * @param mutator
     * @return shape
     */
    Shape toShape(IFeatureGeometry geom, IDirectPositionMutator mutator);
}
