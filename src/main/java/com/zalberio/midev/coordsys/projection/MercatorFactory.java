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
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;

/**
 * Mercator projection factory.
 */
public class MercatorFactory implements IProjectionFactory
{
  /**
   * Only the origin longitude is reported. Standard parallel 1 is still read in calcInternals to
   * set the scale.
   */
  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE };

  private static final Set<Code> CODE_SET;
  static {
    Set<Code> result = new HashSet<Code>();
    result.add( new Code(  "mapinfo",  "projection10" ) );
    CODE_SET = Collections.unmodifiableSet(result);
  }

  /**
   * Gets the input parameter information for Mercator projections.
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
   * Creates a Mercator projection from input parameters.
   * @param projectionParams the input parameters.
   * @return the new projection.
   */
  public Projection createProjection(ProjectionParams projectionParams)
  {
    // Subclasses can override the three-argument overload to reuse this math under another name
    // and code set.
    return createProjection( "Mercator", new CodeSet(CODE_SET), projectionParams );
  }

  /** Creates a Mercator projection with the given name and codes.
   * @param name the name of the projection.
   * @param codeSet the projection codes.
   * @param projectionParams the input parameters.
   * @return the new mercator projection.
   */
  protected Projection createProjection(String name, CodeSet codeSet, ProjectionParams projectionParams)
  {
    return new Mercator(name, codeSet, projectionParams);
  }

  private static class Mercator extends Projection implements Serializable
  {
    private double m_Lambda0;
    private double m_MultY;
    private double m_Aprime;// inverse path
    private double m_Bprime;// inverse path
    private double m_Cprime;// inverse path
    private double m_Dprime;// inverse path
    private double m_MultDivStdParl;

    /**
     * Standard constructor.
     * @param name the name of the Mercator.
     * @param codeSet the projection codes.
     * @param projectionParams the input parameters.
     */
    public Mercator(String name, CodeSet codeSet, ProjectionParams projectionParams)
    {
      super(name, codeSet, projectionParams );
      calcInternals();
    }

    private void calcInternals()
    {
      ProjectionParams projectionParams = getProjectionParams();

      // y = (a/2) times ln(...), and ln of the ratio equals 2 times ln tan(pi/4 + phi/2), hence
      // the half axis.
      m_MultY = projectionParams.getEllipsoid().getSemiMajorAxis() / 2.0;
      m_Lambda0 = convertClip( projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0 );

      double e4 = projectionParams.getEllipsoid().getEccentricitySquared() * projectionParams.getEllipsoid().getEccentricitySquared();
      double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;
      double e8 = e4 * e4;
      double A = projectionParams.getEllipsoid().getEccentricitySquared() / 2 + 5 * e4 / 24 + e6 / 12 + 13 * e8 / 360;
      double B = 7 * e4 / 48 + 29 * e6 / 240 + 811 * e8 / 11520;
      double C = 7 * e6 / 120 + 81 * e8 / 1120;
      double D = 4279 * e8/161280;
      m_Aprime = A  - C;
      m_Bprime = 2 * B - 4 * D;
      m_Cprime = 4 * C;
      m_Dprime = 8 * D;

      // A standard parallel of exactly 0 degrees means scale factor 1. Otherwise the scale is m1 =
      // cos(phi1)/sqrt(1 - e^2 sin^2(phi1)), applied to both x and y. At 45 degrees on a sphere
      // this gives about 0.7071.
      if( 0.0 == projectionParams.getStandardParallel1().getValue( AngularUnit.DEGREE ) )
        m_MultDivStdParl = 1.0;
      else
      {
        double phi1 = convertClip( projectionParams.getStandardParallel1(), AngularUnit.RADIAN, -90.0, 90.0 );
        double sinphi1 = Math.sin( phi1 );
        m_MultDivStdParl = Math.cos( phi1 ) / Math.sqrt(1 - projectionParams.getEllipsoid().getEccentricitySquared() * sinphi1 * sinphi1);
      }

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

      // Unlike the Lambert path, the input is converted without clipping.
      double destX = Math.toRadians( source.getX() );
      double destY = Math.toRadians( source.getY() );
      destX = projectionParams.getEllipsoid().getSemiMajorAxis() * (destX - m_Lambda0) * m_MultDivStdParl;

      double sinphi = sin(destY);
      double temp1,temp2;
      // The poles map to plus or minus 1e9 instead of an infinite log. The south pole is tested
      // first, giving -1e9.
      if ((temp1 = 1.0 + sinphi) == 0.0) // check for divide by 0
        destY = -1e9;
      else  if((temp2 = 1.0 - sinphi) == 0.0) // check for divide by 0
        destY = 1E9;
      else
      {
        double esinphi = projectionParams.getEllipsoid().getEccentricity() * sinphi;
        destY = m_MultY * log(temp1 / temp2 * pow(
            (1.0 - esinphi)
                        / (1.0 + esinphi),
            projectionParams.getEllipsoid().getEccentricity())) * m_MultDivStdParl;
      }

      destination.setXY( LinearUnit.convert(
                            destX,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()),
                         LinearUnit.convert(
                            destY,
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
      // Undo the false-scale factor m_MultDivStdParl before inverting; x becomes longitude in
      // radians.
      x = x / m_MultDivStdParl / projectionParams.getEllipsoid().getSemiMajorAxis() + m_Lambda0;
      y = y / m_MultDivStdParl;

      // predetermine the top or bottom limit when near or actually using the Mercator limits.
      double temp = -y / projectionParams.getEllipsoid().getSemiMajorAxis();
      double chi;
      // exp would overflow or underflow far beyond the usable range, so large |y/a| is pinned to a
      // pole. temp below -1000 means y is far north.
      if (temp < -1000)
            chi = 0.5 * PI;
      else if (temp > 1000)
            chi = -0.5 * PI;
      else

          chi = 0.5 * PI - 2.0 * atan(exp(temp));

      // Same chi-to-latitude series as in the Lambert projection.
      double chi2 = chi + chi;
      double coschi2 = cos(chi2);
      y = chi+ sin(chi2)*
        (m_Aprime + coschi2*(m_Bprime + coschi2*(m_Cprime + coschi2*m_Dprime)));

      destination.setXY(convertClip( x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0 ),
                     convertClip( y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0 ) );
      return destination;
    }
  }
}
