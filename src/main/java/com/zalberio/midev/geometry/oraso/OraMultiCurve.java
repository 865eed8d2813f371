/*
 * A multi-curve that also keeps the JGeometry passed at construction. OraGeometryWriter returns
 * that stored object instead of rebuilding arrays from the curves, and rebuilds only when it is
 * null. isTransient reports true for every instance.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.MultiCurve;

import java.util.List;

import oracle.spatial.geometry.JGeometry;

class OraMultiCurve extends MultiCurve implements IOraFeatureGeometry {

    private final JGeometry m_geom;

    public OraMultiCurve(SpatialInfo si, Curve curve, JGeometry geom) {
        super(si, curve);
        m_geom = geom;
    }

    public OraMultiCurve(SpatialInfo si, List<Curve> curveList, JGeometry geom) {
        super(si, curveList);
        m_geom = geom;
    }

    @Override
    public JGeometry getJGeometry() {
        return m_geom;
    }

    public boolean isTransient() {
        return true;
    }

   

}
