package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static com.zalberio.midev.coordsys.util.CoordSysUtilities.convertClip;
import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.tan;

/**
 * Miller projection factory.
 */
public class MillerFactory implements IProjectionFactory
{
  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE };

  private static final Set<Code> CODE_SET;
  static {
    Set<Code> result = new HashSet<Code>();
    result.add( new Code(  "mapinfo",  "projection11" ) );
    CODE_SET = Collections.unmodifiableSet(result);
  }

  /**
   * Gets the input parameter information for Miller projections.
   * @return the input parameter information.
   */
  public ProjectionParamType[] getParamInfo()
  {
    return PARAM_INFO;
  }

  /**
   * Gets the supported codes for the projection.
   * @return the supported codes.
   */
  public Set<Code> getSupportedCodes()
  {
    return CODE_SET;
  }

  /**
   * Creates a Miller projection from input parameters.
   * @param projectionParams the input parameters.
   * @return the new projection.
   */

  public Projection createProjection(ProjectionParams projectionParams)
  {
    return new Miller(new CodeSet(getSupportedCodes()), projectionParams );
  }

  private static class Miller extends Projection implements Serializable
  {
    // constants that are used in the calculation
    private double m_R;
    private double m_lambda0;
    private double m_MultY;

    /**
     * Standard constructor.
     * @param codeSet the projection codes.
     * @param projectionParams the input params.
     */
    public Miller(CodeSet codeSet, ProjectionParams projectionParams)
    {
      super("Miller", codeSet, projectionParams);
      calcInternals();
    }

    private void calcInternals()
    {
      ProjectionParams projectionParams = getProjectionParams();

      m_R = projectionParams.getEllipsoid().getSemiMajorAxis();
      // Miller scales latitude by 0.8 inside the Mercator formula and divides by 0.8 outside, so y
      // = (R/0.8) ln tan(pi/4 + 0.4 phi). At phi = 90 degrees, tan(pi/4 + 0.4 phi) is tan(81
      // degrees), which stays finite.
      m_MultY = m_R / 0.8;

      m_lambda0 = convertClip( projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0 );

    }

    /**
     * Forward transformation from longlat to xy.
     * @param source the longlat point.
     * @param destination receives the transformed xy point.
     * @return the transformed xy point.
     */
    public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination)
    {
      ProjectionParams projectionParams = getProjectionParams();

      double x = Math.toRadians( source.getX() );
      double y = Math.toRadians( source.getY() );

      x = m_R * (x - m_lambda0);
      // Unlike Mercator, no pole guard is needed: 0.4 phi is at most 36 degrees, so the tan
      // argument stays within 9 to 81 degrees.
      y = m_MultY * log(tan(0.25 * PI + 0.4 * y));

      destination.setXY( LinearUnit.convert(
                            x,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()),
                         LinearUnit.convert(
                            y,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()));

      return destination;
    }

    /**
     * Inverse transformation from xy to longlat.
     * @param source the xy point.
     * @param destination receives the transformed longlat point.
     * @return the transformed longlat point.
     */
    public DirectPosition toLongLat(DirectPosition source, DirectPosition destination)
    {
      ProjectionParams projectionParams = getProjectionParams();

      double x = LinearUnit.convert(source.getX(),projectionParams.getLinearUnit(),projectionParams.getEllipsoid().getAxisUnit());
      double y = LinearUnit.convert(source.getY(),projectionParams.getLinearUnit(),projectionParams.getEllipsoid().getAxisUnit());
      x = m_lambda0 + x / m_R;
      // The inverse is phi = 2.5 atan(exp(y*0.8/R)) - 0.625 pi, the exact inverse of the forward
      // formula.
      double temp = y / m_MultY;

      // clamp to the poles for extreme values.
      if (temp < -100)
            y = -0.5 * PI;
          else if (temp > 100)
            y = 0.5 * PI;
          else
            y = 2.5 * atan(exp(temp)) - 0.625 * PI;

      destination.setXY(convertClip( x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0 ),
                     convertClip( y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0 ) );
      return destination;
    }
  }
}
