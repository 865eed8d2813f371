/*
 * A multipoint that stores the JGeometry supplied with its positions. OraGeometryWriter reuses
 * that object directly, and builds new arrays only when it is null. isTransient always returns
 * true.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.MultiPoint;

import oracle.spatial.geometry.JGeometry;

class OraMultiPoint extends MultiPoint implements IOraFeatureGeometry {
    
    private final JGeometry m_geom;
    
    public OraMultiPoint(SpatialInfo si, IDirectPositionList dpl, JGeometry geom) {
        super(si, dpl);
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
