/*
 * Projects longitude/latitude with y proportional to latitude and x to longitude offset times
 * cos(latitude), using the semi-major axis as radius. The constructor caches that radius and the
 * central meridian. The inverse recovers latitude from y first, then divides x by the same cosine.
 * No false easting or northing is applied.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.MathUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Publishes the parameter list and code set, and builds a new projection per call.
 */
public class SinusoidalFactory implements IProjectionFactory {

  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE,
  };

  private static final Set<Code> CODE_SET;  
  static {
    Set<Code> result = new HashSet<Code>();
    result.add(new Code("mapinfo", "projection16"));
    CODE_SET = Collections.unmodifiableSet(result);
  }
  
  /**
   * Construct a SinusoidalFactory.
   */
  public SinusoidalFactory() {
  }

  public ProjectionParamType[] getParamInfo() {return PARAM_INFO;}
  public Set<Code> getSupportedCodes() {return CODE_SET;}
  
  public Projection createProjection(ProjectionParams projectionParams) {
    return new Sinusoidal(new CodeSet(getSupportedCodes()), projectionParams);
  }
  
  private static class Sinusoidal extends Projection implements Serializable {
    
    /**
     * Semi-major axis used as the sphere radius in both directions.
     */
    private double m_R;
    /**
     * Central meridian in radians.
     */
    private double m_lambda0;
    
    public Sinusoidal(CodeSet codeSet, ProjectionParams projectionParams) {
      super("Sinusoidal", codeSet, projectionParams);
      calcInternals();
    }
    
    private void calcInternals() {
      ProjectionParams projectionParams = getProjectionParams();
      
      m_lambda0 = CoordSysUtilities.convertClip(
          projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
      m_R = projectionParams.getEllipsoid().getSemiMajorAxis();
     }
    
    /**
     * Example with radius 6378137, central meridian 0, input 60°E 60°N: x = R·(π/3)·0.5 ≈ 3339585
     * and y = R·π/3 ≈ 6679169, before unit conversion.
     */
    public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
      ProjectionParams projectionParams = getProjectionParams();
      double x = CoordSysUtilities.convertClip(
          source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
      double y = CoordSysUtilities.convertClip(
          source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
      
      // Calculate coordinates from given longitude and latitude values
      x = m_R * (x - m_lambda0) * Math.cos(y);
      // Must follow the x line, which still needs the latitude held in y.
      y = m_R * y;
      
      destination.setXY(
          LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(),
              projectionParams.getLinearUnit()), 
          LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), 
              projectionParams.getLinearUnit()));

      return destination;
    }
 
    public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
      ProjectionParams projectionParams = getProjectionParams();
      
      double x = LinearUnit.convert(source.getX(), projectionParams.getLinearUnit(), 
              projectionParams.getEllipsoid().getAxisUnit());
      double y = LinearUnit.convert(source.getY(), projectionParams.getLinearUnit(), 
              projectionParams.getEllipsoid().getAxisUnit());
      
      // Bounds y before the division so latitude stays finite.
      y = MathUtil.clip(y, -1e9, 1e9);
      y = y / m_R;
      
      double temp;
      // Only an exact zero product skips the division, leaving longitude on the central meridian.
      if ((temp = m_R * Math.cos(y)) != 0.0){
        x = m_lambda0 + x / temp;
      } else {
        x = m_lambda0;
      }
         
      // Latitude outside ±90° after the division is clipped here when converted back to degrees.
      destination.setXY(
          CoordSysUtilities.convertClip(x, AngularUnit.RADIAN,
          AngularUnit.DEGREE, -360.0, 360.0),
          CoordSysUtilities.convertClip(y, AngularUnit.RADIAN,
          AngularUnit.DEGREE, -90.0, 90.0));
      
      return destination;
    }
    
  }
}
