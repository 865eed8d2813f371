package com.zalberio.midev.feature.accumulate;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.union.UnaryUnionOp;

/**
 * Accumulates geometries into their union, in the coordinate system of the first geometry; null
 * values are skipped.
 */
public class UnionAccumulator {

    private final List<Geometry> m_geometries = new ArrayList<>();
    private SpatialInfo m_spatialInfo;

    /**
     * Starts a new union.
     */
    public void initialize() {
        m_geometries.clear();
        m_spatialInfo = null;
    }

    public void accumulate(IAttributeValue value) {
        if (value.isNull()) {
            return;
        }
        IFeatureGeometry geometry = value.getFeatureGeometry();
        if (m_spatialInfo == null) {
            m_spatialInfo = geometry.getSpatialInfo();
        } else {
            geometry = GeometryUtilities.convertIfNecessary(geometry, m_spatialInfo.getCoordSys());
        }
        m_geometries.add(JTSGeometryConverter.toJTS(geometry));
    }

    /**
     * Sets {@code result} to the union, null when no geometry was accumulated.
     */
    public void getResult(IAttributeValue result) {
        if (m_geometries.isEmpty()) {
            result.setNull();
        } else {
            result.setFeatureGeometry(JTSGeometryConverter.fromJTS(UnaryUnionOp.union(m_geometries), m_spatialInfo));
        }
    }
}
