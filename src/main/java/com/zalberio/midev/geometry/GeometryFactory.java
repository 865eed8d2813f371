package com.zalberio.midev.geometry;

/**
 * Builds geometries in one spatial info. The code is in
 * {@link com.zalberio.midev.geometry.impl.GeometryFactory}; {@link #forSpatialInfo(SpatialInfo)}
 * gives one.
 */
public interface GeometryFactory {

  /**
   * Each call creates a new factory bound to si.
   */
  static GeometryFactory forSpatialInfo(SpatialInfo si) {
    return new com.zalberio.midev.geometry.impl.GeometryFactory(si);
  }

  SpatialInfo getSpatialInfo();

  IPoint newPoint(DirectPosition dp);

  IRectangle newRectangle(DirectPosition lowerLeft, DirectPosition upperRight);

  IRectangle newRectangle(Envelope env);

  IFeatureGeometry newFeatureGeometry(IFeatureGeometry geom);
}
