package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.transform.IGeographicTransformFactory;
import com.zalberio.midev.coordsys.transform.IgnoreTransformFactory;
import com.zalberio.midev.coordsys.util.CoordSysHashUtilities;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.SpatialInfo;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory to produce a corresponding IDirectPositionMutator for a SpatialInfo's CoordSys.
 * Used internally by MapCanvas implementations.
 */
public final class PixelMutatorFactory {

    private static final List<? extends IGeographicTransformFactory> IGNORE_TRANSFORM_FACTORY = Collections.singletonList(new IgnoreTransformFactory());

    //mutators cached by coordinate system hash
    private final Map<Integer, IDirectPositionMutator> m_pixelMutatorMap = new HashMap<Integer, IDirectPositionMutator>();
    private final MapView m_mapView;

    public PixelMutatorFactory(final MapView mapView) {
        m_mapView = mapView;
    }

    public IDirectPositionMutator createDirectPositionMutator(final SpatialInfo from) {
        // Mutators are cached by coordinate system hash, so two systems with the same hash share
        // one cached mutator.
        Integer hashKey = new Integer(CoordSysHashUtilities.calcHash(from.getCoordSys()));
        IDirectPositionMutator mutator = m_pixelMutatorMap.get(hashKey);
        if (mutator == null) {
            final CoordSys srcCoordSys = from.getCoordSys();
            final Envelope mapEnvelope = m_mapView.getView();
            final CoordSys destCoordSys = mapEnvelope.getSpatialInfo().getCoordSys();

            if (srcCoordSys.equivalent(destCoordSys)) {
                // For equivalent systems the map view transform alone maps coordinates to pixels.
                mutator = m_mapView.getTransform();

            } else { //geographic/projected mixed situation or both geographic but not equivalent
                // By default the full coordinate transform, including datum shifts, runs before
                // the map view transform.
                final CoordTransform transform = srcCoordSys.createCoordTransform(destCoordSys);
                mutator = new PixelMutator(m_mapView.getTransform(), transform);

                if (srcCoordSys instanceof GeographicCoordSys && destCoordSys instanceof GeographicCoordSys) {
                    final GeographicCoordSys srcCoordSysGeo = (GeographicCoordSys) srcCoordSys;
                    final GeographicCoordSys destCoordSysGeo = (GeographicCoordSys) destCoordSys;

                    if (!srcCoordSysGeo.getGeodeticDatumOperation().equivalent(destCoordSysGeo.getGeodeticDatumOperation())) {
                        // This mutator uses the same transform with datum shifts ignored, used
                        // only if it stays within a pixel of the full one.
                        final PixelMutator ignoreMutator = new PixelMutator(m_mapView.getTransform(), transform.withTransformFactories(IGNORE_TRANSFORM_FACTORY));

                        //datums differ: ignore them when the rendered result stays within one pixel
                        if (isDatumCloseForRendering(mapEnvelope, mutator, ignoreMutator, srcCoordSys)) {
                            mutator = ignoreMutator;

                            if ((srcCoordSysGeo.getProjection() == null && destCoordSysGeo.getProjection() == null) &&
                                ((srcCoordSysGeo.getAffineTransform() == null && destCoordSysGeo.getAffineTransform() == null)||
                                 (srcCoordSysGeo.getAffineTransform() != null && destCoordSysGeo.getAffineTransform() != null &&
                                  srcCoordSysGeo.getAffineTransform().isIdentity() && destCoordSysGeo.getAffineTransform().isIdentity()))
                               ) {
                                //no projections and no or identity affine transforms on both sides: the map view transform suffices
                                mutator = m_mapView.getTransform();
                            }
                        }
                    }
                }
            }
            // The chosen mutator is cached, so the one-pixel check is made only once per
            // coordinate system with the view at that time.
            m_pixelMutatorMap.put(hashKey, mutator);
        }
        return mutator;
    }


    /**
     * Calculates whether or not the distance between a direct position mutated by mutator, and the same direct
     * position mutated by IgnoreDatumMutator is less than 1 pixel for the corners and the center of the image
     * (generated from the mapView envelope).  If this is true, then the datum differences between mutator's coordsys
     * and its target coordsys is small enough to ignore.
     * @param mapViewEnvelope the current MapView.
     * @param mutator the mutator that transforms in different datums.
     * @param ignoreDatumMutator a mutator that treats all datums as identical for its transform.
     * @param srcCoordSys the source coordinate system which mutator transforms from.
     * @return whether or not to use the IgnoreDatumMutator in place of mutator.
     */
    static boolean isDatumCloseForRendering(Envelope mapViewEnvelope, IDirectPositionMutator mutator, IDirectPositionMutator ignoreDatumMutator, CoordSys srcCoordSys) {
        // The view envelope is moved into the source system so its corners can be fed to both
        // mutators.
        mapViewEnvelope = mapViewEnvelope.getCopy(new SpatialInfo(srcCoordSys));
        final DirectPosition ll = new DirectPosition(mapViewEnvelope.getLowerLeft());
        final DirectPosition ur = new DirectPosition(mapViewEnvelope.getUpperRight());

        final DirectPosition lr = new DirectPosition(ur.getX(), ll.getY());
        final DirectPosition ul = new DirectPosition(ll.getX(), ur.getY());

        final DirectPosition center = mapViewEnvelope.getCenter();

        // Only the four corners and the centre are tested; every one must differ by less than one
        // pixel.
        return isDistanceLessThanOnePixel(ll, mutator, ignoreDatumMutator) &&
               isDistanceLessThanOnePixel(ur, mutator, ignoreDatumMutator) &&
               isDistanceLessThanOnePixel(lr, mutator, ignoreDatumMutator) &&
               isDistanceLessThanOnePixel(ul, mutator, ignoreDatumMutator) &&
               isDistanceLessThanOnePixel(center, mutator, ignoreDatumMutator);
    }

    private static boolean isDistanceLessThanOnePixel(DirectPosition dp, IDirectPositionMutator mutator, IDirectPositionMutator ignoreDatumMutator)
    {
        DirectPosition px1 = new DirectPosition();
        DirectPosition px2 = new DirectPosition();

        px1 = mutator.transform(dp, px1);
        px2 = ignoreDatumMutator.transform(dp, px2);
        // The result is true only when the two pixel positions are less than one pixel apart.
        return Point.distance(px1.getX(), px1.getY(), px2.getX(), px2.getY()) < 1.0;
    }
}
