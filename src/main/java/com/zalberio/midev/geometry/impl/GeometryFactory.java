package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Builds geometries in one spatial info. This class holds the code of the factory;
 * {@link com.zalberio.midev.geometry.GeometryFactory#forSpatialInfo(SpatialInfo)} hands one out.
 */
public class GeometryFactory implements com.zalberio.midev.geometry.GeometryFactory {

  private final SpatialInfo m_spatialInfo;

  public GeometryFactory(SpatialInfo si) {
    m_spatialInfo = si;
  }

  public SpatialInfo getSpatialInfo() {
    return m_spatialInfo;
  }

  public IPoint newPoint(DirectPosition dp) {
    return new Point(m_spatialInfo, dp);
  }

  public IRectangle newRectangle(DirectPosition lowerLeft, DirectPosition upperRight) {
    return new Rectangle(m_spatialInfo, lowerLeft, upperRight);
  }

  /**
   * @return a rectangle of the envelope, taken into this factory's system when the envelope is in
   *         another.
   */
  public IRectangle newRectangle(Envelope env) {
    // The envelope is copied into this factory's spatial info, converting when its system differs.
    Envelope e = env.getCopy(m_spatialInfo);
    return new Rectangle(m_spatialInfo, e.getLowerLeft(), e.getUpperRight());
  }

  /**
   * @return the geometry in this factory's coordinate system: itself when it is already in it, a
   *         converted copy otherwise.
   */
  public IFeatureGeometry newFeatureGeometry(IFeatureGeometry geom) {
    CoordSys cs = m_spatialInfo.getCoordSys();
    // When either side has no system, or the systems are equivalent, the same instance is returned
    // uncopied. Equivalence, not equality, decides this.
    if (geom.getCoordSys() == null || cs == null || cs.equivalent(geom.getCoordSys())) {
      return geom;
    }
    // Otherwise a converted copy is returned and the argument is left as it is.
    return geom.getCopy(cs);
  }
}
