/*
 * A multipolygon holding the JGeometry passed in with its polygons. OraGeometryWriter returns that
 * object unchanged, and rebuilds rings and orientation only when it is null. isTransient always
 * reports true.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Polygon;

import java.util.List;

import oracle.spatial.geometry.JGeometry;

class OraMultiPolygon extends MultiPolygon implements IOraFeatureGeometry {

    private final JGeometry m_geom;
    
    public OraMultiPolygon(SpatialInfo si, List<Polygon> polyList, JGeometry geom) {
        super(si, polyList);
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
