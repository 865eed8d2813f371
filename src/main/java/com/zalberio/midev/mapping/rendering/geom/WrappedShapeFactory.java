/*
 * Builds a Shape that holds the geometry and mutator and reads points only when a path iterator is
 * requested. Multi curves and legacy arcs become a MultiCurveShape, while multi polygons,
 * rectangles, rounded rectangles and ellipses become a MultiPolygonShape. No clipping is applied,
 * and the factory keeps no state, so one instance can be used for any number of calls. Any other
 * geometry type throws UnsupportedOperationException.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IRectangle;

import java.awt.Shape;

/**
 * This implementation wraps the IFeatureGeometry object
 * in a Shape implementation then passes the wrapped
 * IFeatureGeometry to the Graphics object for draw/fill method
 * calls.
 *
 */
public final class WrappedShapeFactory implements IShapeFactory {
    /**
     * Constructor.
     */
    public WrappedShapeFactory() {
    }

    /**
     * @see com.zalberio.midev.mapping.rendering.geom.IShapeFactory#toShape(
     *      com.zalberio.midev.geometry.IFeatureGeometry,
     *      com.zalberio.midev.geometry.IDirectPositionMutator)
     */
    public Shape toShape(final IFeatureGeometry geom, final IDirectPositionMutator mutator) {
        Shape result;
        // The geometry is cast according to its reported type, so the type and the runtime class
        // must agree or the cast fails.
        switch (geom.getType()) {
            case MULTI_CURVE:
                result = new MultiCurveShape((IMultiCurve)geom, mutator);
                break;

            case MULTI_POLYGON:
                result = new MultiPolygonShape((IMultiPolygon)geom, mutator);
                break;

            case RECTANGLE:
                // Rectangle-like types are converted to a multi polygon at this point. The points
                // are still mutated only later, during iteration.
                result = new MultiPolygonShape(((IRectangle)geom).asMultiPolygon(), mutator);
                break;

            case ROUNDED_RECTANGLE:
                result = new MultiPolygonShape(((ILegacyRoundedRectangle)geom).asMultiPolygon(), mutator);
                break;

            case ELLIPSE:
                result = new MultiPolygonShape(((ILegacyEllipse)geom).asMultiPolygon(), mutator);
                break;

            case LEGACY_ARC:
                // An arc is converted to a multi curve, so it is drawn as an open line rather than
                // an area.
                result = new MultiCurveShape(((ILegacyArc)geom).asMultiCurve(), mutator);
                break;

            default:
                // A geometry type with no case above throws instead of producing an empty shape.
                throw new UnsupportedOperationException();
        }
        return result;
    }
}
