/*
 * Implements a table-driven projection: a fixed table of X and Y factors at 5-degree latitude
 * steps is interpolated linearly by |latitude|. The constructor scales the two multipliers by the
 * semi-major axis and stores the central meridian. fromLongLat looks up a row directly from the
 * latitude; toLongLat searches the Y column to find the row, then recovers latitude and longitude.
 * Neither direction applies a false easting or northing.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory for the Robinson projection.
 */
public class RobinsonFactory implements IProjectionFactory {
  
  /**
   * Only origin longitude is read, in calcInternals.
   */
  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE,
  };

  private static final Set<Code> CODE_SET;  
  static {
    // Wrapped as unmodifiable below, so all callers share one read-only set.
    Set<Code> result = new HashSet<Code>();
    result.add(new Code("mapinfo", "projection12"));
    CODE_SET = Collections.unmodifiableSet(result);
  }
  
  /**
   * Construct a RobinsonFactory.
   */
  public RobinsonFactory() {
  }

  public ProjectionParamType[] getParamInfo() {return PARAM_INFO;}
  public Set<Code> getSupportedCodes() {return CODE_SET;}
  
  public Projection createProjection(ProjectionParams projectionParams) {
    return new Robinson(new CodeSet(getSupportedCodes()), projectionParams);
  }
  
  private static class Robinson extends Projection implements Serializable {

    /**
     * Horizontal scale: a fixed factor times the semi-major axis, multiplied by table X and
     * longitude offset in radians.
     */
    private double m_MultX;
    /**
     * Vertical scale: a fixed factor times the semi-major axis, multiplied by interpolated table
     * Y.
     */
    private double m_MultY;
    /**
     * Central meridian in radians, subtracted from every input longitude.
     */
    private double m_lambda0;
    // X and Y multiplying constants of the Robinson table at 5-degree latitude steps;
    // values for other latitudes are interpolated linearly.
    private static final double[][] m_Constants = {
      {1.00000, 0.0000},
      {0.9986, 0.0620},
      {0.9954, 0.1240},
      {0.9900, 0.1860},
      {0.9822, 0.2480},
      {0.9730, 0.3100},
      {0.9600, 0.3720},
      {0.9427, 0.4340},
      {0.9216, 0.4958},
      {0.8962, 0.5571},
      {0.8679, 0.6176},
      {0.8350, 0.6769},
      {0.7986, 0.7346},
      {0.7597, 0.7903},
      {0.7186, 0.8435},
      {0.6732, 0.8936},
      {0.6213, 0.9394},
      {0.5722, 0.9761},
      {0.5322, 1.0000},
      {0.5322, 1.0000},
    }; 
    
    public Robinson(CodeSet codeSet, ProjectionParams projectionParams) {
      super("Robinson", codeSet, projectionParams);
      calcInternals();
    }
    
    private void calcInternals() {
      ProjectionParams projectionParams = getProjectionParams();
      
      double R = projectionParams.getEllipsoid().getSemiMajorAxis();
      m_MultX = 0.8487 * R;
      m_MultY = 1.3523 * R;
      
      m_lambda0 = CoordSysUtilities.convertClip(
          projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
     }
    
    public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
      ProjectionParams projectionParams = getProjectionParams();
      
      AngularUnit angularUnit = AngularUnit.DEGREE;
      
      double[][] constants         = m_Constants;          
      double multX                 = m_MultX;             
      double multY                 = m_MultY; 
      
      double lambda = CoordSysUtilities.convertClip(
          source.getX(), angularUnit, AngularUnit.RADIAN, -360.0, 360.0);
      // Latitude stays in degrees, clipped to ±90, because it indexes the 5-degree table directly.
      double phi = CoordSysUtilities.convertClip(
          source.getY(), angularUnit, AngularUnit.DEGREE, -90.0, 90.0);

      // Example: 47.5° gives index 9.5, row 9 and fraction 0.5, so X = 0.88205 and Y = 0.58735. At
      // 90° the index is 18, and row iConst + 1 = 19 exists only because the last row is repeated.
      double index = Math.abs(phi) / 5.0;
      int iConst = (int) index;
      double fraction = index - iConst;                                              
      
      double constI00 = constants[iConst][0];
      double constI01 = constants[iConst][1];
      double constI10 = constants[iConst+1][0];
      double constI11 = constants[iConst+1][1];
      
      double x = multX * (constI00 + (fraction * (constI10-constI00)))
          * (lambda - m_lambda0);
      double y = multY * (constI01 + (fraction * (constI11-constI01)));

      // The table covers |latitude| only, so the southern hemisphere mirrors y.
      if (phi < 0.0)
        y = -y;
      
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
              
      int i = 0;
      double Y, phi, X;


      // Y at or above 1 is at or past the table's top value, so latitude is 90° and the last
      // distinct row supplies X.
      if ((Y = Math.abs(y / m_MultY)) >= 1.0) {

        phi = 90.0;
        X = m_Constants[18][0];

      } else {

        // Finds the first interval whose upper Y exceeds Y; because row 18 holds 1.0 and Y < 1
        // here, a match is always found by j = 17.
        for (int j = 0; j < 19; j++) {
          if (m_Constants[j + 1][1] > Y) {
            i = j;
            break;
          }
        }
      
        // Example: Y = 0.58735 stops at j = 9, fraction = 0.03025 / 0.0605 = 0.5, so latitude is
        // 47.5°, recovering the forward example.
        double fraction = (Y - m_Constants[i][1]) /
                          (m_Constants[i+1][1] - m_Constants[i][1]);
      
        phi = (i + fraction) * 5.0;
        X = m_Constants[i][0] + (fraction * (m_Constants[i+1][0] - m_Constants[i][0]));
      }
      
      // Undoes the forward x formula: divides by the interpolated X times the multiplier, leaving
      // radians, then adds the central meridian back.
      x = (x / (X * m_MultX)) + m_lambda0;

      double lambda = CoordSysUtilities.convertClip(x, AngularUnit.RADIAN,
          AngularUnit.DEGREE, -360.0, 360.0);
      // Sign restored from y, since the search used |y|.
      if (y < 0.0)
        phi = -phi;
         
      destination.setXY(lambda, phi);
      return destination;
    }
    
  }
}
