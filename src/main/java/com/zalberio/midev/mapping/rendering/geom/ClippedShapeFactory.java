/*
 * Builds a Shape for a feature geometry by first collecting its mutated points into a
 * VectorGeometry and then handing that to a ClippedShape, together with the page bounds in pixels.
 * The constructor converts the map view's paper size to pixels at the map resolution once and
 * derives a slightly larger region rectangle from it. Every shape made by toClippedShape receives
 * these same two rectangle instances and the same double-array cache. Rectangles, rounded
 * rectangles and ellipses are turned into multi polygons and legacy arcs into multi curves before
 * accumulation, and any other geometry type throws UnsupportedOperationException.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.mapping.rendering.geom.clip.ArrayCache;
import com.zalberio.midev.mapping.rendering.geom.clip.ClippedShape;
import com.zalberio.midev.mapping.rendering.geom.clip.PointListAccumulator;
import com.zalberio.midev.mapping.rendering.geom.clip.VectorGeometry;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * ClippedShapeFactory.
 *
 */
public final class ClippedShapeFactory implements IShapeFactory {
	// Members
	private final ArrayCache<double[]> m_dblCache;
	/**
	 * Page rectangle in pixels with its origin at 0,0. It is fixed at construction, so a later
	 * change to the view's paper size or resolution is not seen by this factory.
	 */
	private final Rectangle2D m_screenRect;
	/**
	 * Page rectangle grown on every side, so an 800 by 600 pixel page gives a region starting at
	 * -6,-6 with size 812 by 612.
	 */
	private final Rectangle2D m_regionClipRect;

	/**
	 * Constructor.
	 *
	 * @param mapView
	 */
    public ClippedShapeFactory(final MapView mapView) {
        // One cache owned by the factory and passed to every ClippedShape it creates, so all those
        // shapes share it.
        m_dblCache = ArrayCache.createDoubleArrayCache(128, 128);
		final PaperDimension paperDim = mapView.getPaperDimension();

		// Width and height are each converted from the paper's own unit to pixels using the map
		// resolution from the display options.
		m_screenRect = new Rectangle2D.Double(0, 0,
			PaperUnit.convert(paperDim.getWidth(), paperDim.getUnit(), PaperUnit.PIXEL, mapView.getDisplayOptions().getMapResolution()),
			PaperUnit.convert(paperDim.getHeight(), paperDim.getUnit(), PaperUnit.PIXEL, mapView.getDisplayOptions().getMapResolution())
			);

		// the clip region extends 6 pixels beyond the screen on each side
		m_regionClipRect = new Rectangle2D.Double(m_screenRect.getMinX()-6, m_screenRect.getMinY()-6, m_screenRect.getWidth()+12, m_screenRect.getHeight()+12);
    }

    /**
     * @see com.zalberio.midev.mapping.rendering.geom.IShapeFactory#toShape(
     *      com.zalberio.midev.geometry.IFeatureGeometry,
     *      com.zalberio.midev.geometry.IDirectPositionMutator)
     */
    public Shape toShape(final IFeatureGeometry geom, final IDirectPositionMutator mutator) {
        // Every shape from this factory goes through the clipping path.
        return toClippedShape(geom, mutator);
    }

	/**
	 * @param geom
	 * @param mutator
	 * @return shape
	 */
    private Shape toWrappedShape(final IFeatureGeometry geom, final IDirectPositionMutator mutator) {
        Shape result;
        switch(geom.getType()) {
            case MULTI_CURVE:
                result = new MultiCurveShape((IMultiCurve)geom, mutator);
                break;

            case MULTI_POLYGON:
                result = new MultiPolygonShape((IMultiPolygon)geom, mutator);
                break;

            case RECTANGLE:
                result = new MultiPolygonShape(((IRectangle)geom).asMultiPolygon(), mutator);
                break;

            case ROUNDED_RECTANGLE:
                result = new MultiPolygonShape(((ILegacyRoundedRectangle)geom).asMultiPolygon(), mutator);
                break;

            case ELLIPSE:
                result = new MultiPolygonShape(((ILegacyEllipse)geom).asMultiPolygon(), mutator);
                break;

            case LEGACY_ARC:
                result = new MultiCurveShape(((ILegacyArc)geom).asMultiCurve(), mutator);
                break;

            default:
                throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * @param geom
     * @param mutator
     * @return shape
     */
    public Shape toClippedShape(final IFeatureGeometry geom, final IDirectPositionMutator mutator) {
        VectorGeometry vg;

    	// Each case accumulates the mutated points of a multi curve or multi polygon form of the
    	// geometry, but the VectorGeometry is always given the original geom alongside those
    	// points.
    	switch (geom.getType()) {
            case MULTI_CURVE:
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate((IMultiCurve)geom, mutator));
                break;

            case MULTI_POLYGON:
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate((IMultiPolygon)geom, mutator));
                break;

            case RECTANGLE:
                // Rectangle-like types are accumulated as their polygon form, so they are closed
                // areas in the point list.
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate(((IRectangle)geom).asMultiPolygon(), mutator));
                break;

            case ROUNDED_RECTANGLE:
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate(((ILegacyRoundedRectangle)geom).asMultiPolygon(), mutator));
                break;

            case ELLIPSE:
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate(((ILegacyEllipse)geom).asMultiPolygon(), mutator));
                break;

            case LEGACY_ARC:
                // Arcs are accumulated as curves, so they stay open lines rather than areas.
                vg = new VectorGeometry(geom, PointListAccumulator.accumulate(((ILegacyArc)geom).asMultiCurve(), mutator));
                break;

            default:
                // A geometry type with no case above throws instead of producing an empty shape.
                throw new UnsupportedOperationException();
        }
        // Each call creates a new ClippedShape, but the rectangles and cache passed to it are the
        // factory's own shared instances.
        return new ClippedShape(vg, m_screenRect, m_regionClipRect, m_dblCache);
    }
}
