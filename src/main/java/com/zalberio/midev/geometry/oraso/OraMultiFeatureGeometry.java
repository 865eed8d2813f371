/*
 * A geometry collection that carries the JGeometry given to its constructor. OraGeometryWriter
 * hands that object back unchanged, and converts the members only when it is null. isTransient is
 * always true.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;

import java.util.List;

import oracle.spatial.geometry.JGeometry;

class OraMultiFeatureGeometry extends MultiFeatureGeometry implements
        IOraFeatureGeometry {

    private final JGeometry m_geom;

    public OraMultiFeatureGeometry(SpatialInfo si,
            List<FeatureGeometry> fgList, JGeometry geom) {
        super(si, fgList);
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
