package com.zalberio.midev.geometry.operations.contains;

import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;

/**
 * Planar containment of one geometry in another.
 */
public final class ContainsOp {

  private ContainsOp() {
  }

  /**
   * @return true when the second geometry (taken into the first one's system) lies inside the
   *         first and not wholly on its boundary.
   */
  public static boolean contains(IFeatureGeometry container, IFeatureGeometry geom) {
    // A null or empty geometry on either side is never contained.
    if (container == null || geom == null || container.isEmpty() || geom.isEmpty()) {
      return false;
    }
    // geom is brought into the container's system before the envelopes are compared.
    IFeatureGeometry g = GeometryUtilities.convertIfNecessary(geom, container.getCoordSys());
    // A cheap envelope rejection, so JTS runs only on candidates.
    if (!container.getEnvelope().contains(g.getEnvelope())) {
      return false;
    }
    return JTSGeometryConverter.toJTS(container).contains(JTSGeometryConverter.toJTS(g));
  }
}
