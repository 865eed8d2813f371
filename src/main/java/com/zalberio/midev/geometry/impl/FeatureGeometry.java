package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Base of the feature geometries: holds the spatial info; the geometries are not transient unless
 * a subclass says so.
 */
public abstract class FeatureGeometry implements IFeatureGeometry {

  private final SpatialInfo m_spatialInfo;

  protected FeatureGeometry(SpatialInfo si) {
    m_spatialInfo = si;
  }

  public SpatialInfo getSpatialInfo() {
    return m_spatialInfo;
  }

  public CoordSys getCoordSys() {
    // With no spatial info, the coordinate system is null rather than an exception.
    return m_spatialInfo == null ? null : m_spatialInfo.getCoordSys();
  }

  public boolean isTransient() {
    return false;
  }

  public abstract FeatureGeometry getCopy();

  public abstract FeatureGeometry getCopy(CoordSys csys);

  /**
   * @return the spatial info of a copy into another system: its z unit and tolerance are kept.
   */
  protected SpatialInfo getSpatialInfo(CoordSys csys) {
    return new SpatialInfo(csys, m_spatialInfo.getZUnit(), m_spatialInfo.getToleranceLength());
  }

  @Override
  public String toString() {
    // Empty geometries print EMPTY instead of an envelope.
    return getType() + (isEmpty() ? " EMPTY" : " " + getEnvelope());
  }
}
