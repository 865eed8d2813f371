/*
 * A point that keeps the JGeometry given with its position. OraGeometryWriter returns that object
 * instead of building a new point, unless it is null. isTransient returns true for every instance.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;

import oracle.spatial.geometry.JGeometry;

class OraPoint extends Point implements IOraFeatureGeometry {
    
    private final JGeometry m_geom;
    
    public OraPoint(SpatialInfo si, DirectPosition dp, JGeometry geom) {
        super(si, dp);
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
