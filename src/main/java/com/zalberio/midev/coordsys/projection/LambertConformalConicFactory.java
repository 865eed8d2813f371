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
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Lambert Conical Conformal projection factory.
 */
public class LambertConformalConicFactory implements IProjectionFactory
{
  /**
   * Parameter order as reported to callers; it is the order in which a caller is expected to
   * supply the values.
   */
  private static final ProjectionParamType[] PARAM_INFO = { ProjectionParamType.ORIGIN_LONGITUDE,
    ProjectionParamType.ORIGIN_LATITUDE,
    ProjectionParamType.STANDARD_PARALLEL_1,
    ProjectionParamType.STANDARD_PARALLEL_2,
    ProjectionParamType.FALSE_EASTING,
    ProjectionParamType.FALSE_NORTHING };

  /**
   * Codes under which this factory is looked up; wrapped unmodifiable so the shared static set
   * cannot be altered through getSupportedCodes.
   */
  private static final Set<Code> CODE_SET;
  static {
    Set<Code> result = new HashSet<Code>();
    result.add( new Code(  "epsg",  "9802" ) );
    result.add( new Code(  "mapinfo",  "projection3" ) );
    CODE_SET = Collections.unmodifiableSet(result);
  }

  private final Modification m_modification;
  /**
   * Regular constructor.
   */
  public LambertConformalConicFactory()
  {
    this(Modification.NONE);
  }

  /**
   * Constructor allowing variations on the projection.
   * @param modification the desired variation.
   */
  protected LambertConformalConicFactory(Modification modification)
  {
    m_modification = modification;
  }

  /**
   * Gets the input parameter information for Lambert Conical Conformal projections.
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
   * Creates a Lambert Conical Conformal projection from input parameters.
   * @param projectionParams the input parameters.
   * @return the new projection.
   */

  public Projection createProjection(ProjectionParams projectionParams)
  {
    // Each projection gets its own CodeSet built from the shared codes, together with the
    // factory's modification.
    return new LambertConformalConic(new CodeSet(getSupportedCodes()), projectionParams, m_modification);
  }

  private static class LambertConformalConic extends Projection implements Serializable
  {
    private final Modification m_modification;
    private double m_e;
    private double m_lambda0;
    private double m_n;// power
    private  double m_one_over_n;// precalculated for inverse 1 / n
    private double m_aF;// main scaling
    private double m_rho0;// origin height in y direction.
    private double m_Aprime;// inverse path
    private double m_Bprime;// inverse path
    private double m_Cprime;// inverse path
    private double m_Dprime;// inverse path
    /**
     * Cached sign of n so the forward and inverse paths can pick the mirrored branch without
     * comparing n each time.
     */
    private boolean m_bNegativeN;// true when the cone constant n is negative

    /**
     * Standard constructor.
     * @param codeSet the projection codes.
     * @param projectionParams the input parameters.
     * @param modification the variations on the projection.
     */
    public LambertConformalConic(CodeSet codeSet, ProjectionParams projectionParams, Modification modification)
    {
      super(getDisplayNameWithModification(modification), codeSet, projectionParams );
      m_modification = modification;
      calcInternals();
    }

    private static String getDisplayNameWithModification(Modification modification)
    {
      String result = "Lambert Conformal Conic";
      if(Modification.Belgium1972.equals(modification))
        result += " modified for Belgium 1972";
      return result;
    }

    /**
     * Derives the cone constant n, the scale aF and the origin radius rho0 from the parameters,
     * plus the series coefficients for the inverse latitude. It must run before any transform,
     * which is why the constructor calls it.
     */
    private void calcInternals()
    {
      ProjectionParams projectionParams = getProjectionParams();

      m_lambda0 = convertClip( projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0 );
      m_e = projectionParams.getEllipsoid().getEccentricity();
      double phi0 = convertClip( projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0 );
      double phi1 = convertClip( projectionParams.getStandardParallel1(), AngularUnit.RADIAN, -90.0, 90.0 );
      double phi2 = convertClip( projectionParams.getStandardParallel2(), AngularUnit.RADIAN, -90.0, 90.0 );
      double sinphi0 = Math.sin( phi0 );
      double esinphi0 = m_e * sinphi0;
      double sinphi1 = Math.sin( phi1 );
      double esinphi1 = m_e * sinphi1;
      double sinphi2 = Math.sin( phi2 );
      double esinphi2 = m_e * sinphi2;

      double m1,m2,t0,t1,t2,temp,temp2;

      m1 = Math.cos( phi1 ) / Math.sqrt(1 - esinphi1 * esinphi1);
      m2 = Math.cos( phi2 ) / Math.sqrt(1 - esinphi2 * esinphi2);

      // At phi = -90 degrees 1 + sin(phi) is 0, so t is set to 1e9 instead of dividing by zero;
      // the same guard is used for each parallel.
      if ((temp = 1.0 + sinphi0) == 0.0 || (temp2 = 1.0 - esinphi0) == 0.0) // check for divide by 0
        t0 = 1e9;// large value
      else
        t0 = sqrt((1.0 - sinphi0) / temp * pow((1.0 + esinphi0) / temp2, m_e));
      if ((temp = 1.0 + sinphi1) == 0.0 || (temp2 = 1.0 - esinphi1) == 0.0) // check for divide by 0
        t1 = 1e9;// large value
      else
        t1 = sqrt((1.0 - sinphi1) / temp * pow((1.0 + esinphi1) / temp2, m_e));
      if ((temp = 1.0 + sinphi2) == 0.0 || (temp2 = 1.0 - esinphi2) == 0.0) // check for divide by 0
        t2 = 1e9;// large value
      else
        t2 = sqrt((1.0 - sinphi2) / temp * pow((1.0 + esinphi2) / temp2, m_e));

      // n is the log ratio of m over log t between the two parallels. When the parallels are
      // equal, log(t1) - log(t2) is 0 and n falls back to sin(phi1), the single-parallel (tangent
      // cone) value. For example, phi1 = phi2 = 30 degrees gives n = 0.5.
      if (m1 == 0.0 || m2 == 0.0|| t1 == 0.0 || t2 == 0.0 || (temp = log(t1) - log(t2)) == 0.0)
        // the ratio cannot be computed, fall back to sin(phi1)
        m_n = sinphi1;
      else
        m_n = (log(m1) - log(m2)) / temp;
      // An n of 0 would make 1/n and the aF division infinite, so n is forced to 1.
      if (m_n == 0.0)// avoid divide by 0 errors.
        m_n = 1.0;
      m_one_over_n = 1.0 / m_n;
      m_bNegativeN = m_n < 0;

      if(m_bNegativeN && t1 == 0.0)
        temp = m_n * 1e9;
      else
        temp = m_n * pow(t1, m_n);
      double F;
      // If n times t1 to the power n is 0, F defaults to 1 so aF stays finite.
      if(temp != 0)
        F = m1 / temp;
      else
        F = 1.0;
      m_aF = projectionParams.getEllipsoid().getSemiMajorAxis() * F;

      if(m_bNegativeN &&  t0 == 0.0)
        m_rho0 = m_aF * 1e9;
      else
        m_rho0 = m_aF * pow(t0, m_n);


      double e2 = projectionParams.getEllipsoid().getEccentricitySquared();
      double e4 = e2 * e2;
      double e6 = e2 * e4;
      double e8 = e4 * e4;
      // Series coefficients in e squared that turn the conformal latitude chi back into geodetic
      // latitude in toLongLat. The primed forms rewrite sin(2chi), sin(4chi) and so on as
      // sin(2chi) times a polynomial in cos(2chi), so that the evaluation is done with Horner's
      // rule.
      double A = e2 / 2 + 5 * e4 / 24 + e6 / 12 + 13 * e8 / 360;
      double B = 7 * e4 / 48 + 29 * e6 / 240 + 811 * e8 / 11520;
      double C = 7 * e6 / 120 + 81 * e8 / 1120;
      double D = 4279 * e8/161280;
      m_Aprime = A  - C;
      m_Bprime = 2 * B - 4 * D ;
      m_Cprime = 4 * C;
      m_Dprime = 8 * D;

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

      double t, rho;
      // Source coordinates are in degrees; they are clipped to the same ranges used for the
      // origin.
      double lambda = convertClip( source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0 );// Converting to Radians;
      double phi = convertClip( source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0 );// Converting to Radians;
      double sinphi = Math.sin( phi );
      double esinphi, temp;
      if ((temp = 1.0 + sinphi) == 0.0)// check for divide by 0
        t = 1e9;
      else
      {
        esinphi = m_e * sinphi;
        t = sqrt(
            (1.0 - sinphi) / temp * pow(
                (1.0 + esinphi)
                    / (1.0 - esinphi),
                m_e));
      }
      // Same guard as in calcInternals: for negative n, t = 0 would give an infinite rho.
      if (m_bNegativeN && t == 0)
        rho = m_aF * 1e9;
      else
        rho = m_aF * pow(t, m_n);

      double theta = m_n * (lambda - m_lambda0);

      // The Belgium 1972 variant rotates theta by a fixed 29.2985 arc seconds; toLongLat adds the
      // same angle back, so the two must stay in step.
      if (m_modification.equals(Modification.Belgium1972))
        theta -= AngularUnit.convert( 29.2985, AngularUnit.SECOND, AngularUnit.RADIAN );
      double x = rho * sin(theta);
      double y = m_rho0 - rho * cos(theta);

      // rho is in ellipsoid axis units; convert to the output linear unit before adding false
      // easting and northing, which are read in that unit.
      x = LinearUnit.convert(x,projectionParams.getEllipsoid().getAxisUnit(),projectionParams.getLinearUnit());
      y = LinearUnit.convert(y,projectionParams.getEllipsoid().getAxisUnit(),projectionParams.getLinearUnit());

      destination.setXY(x + projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
                     y + projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));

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

      double x = source.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
      double y = source.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());

      x = LinearUnit.convert(x,projectionParams.getLinearUnit(),projectionParams.getEllipsoid().getAxisUnit());
      y = LinearUnit.convert(y,projectionParams.getLinearUnit(),projectionParams.getEllipsoid().getAxisUnit());

      double ydiff = m_rho0 - y;
      double rho = Math.sqrt(x * x + ydiff * ydiff);

      // For a cone that opens south, the signs of rho, x and ydiff are flipped so that atan2
      // returns theta with the same sign convention as the forward path.
      if (m_bNegativeN)
      {
        rho = -rho;
        x = -x;
        ydiff = -ydiff;
      }

      // atan2(0,0) is avoided at the apex; theta is taken as 0 there.
      double theta = (x == 0.0 && ydiff == 0.0) ? 0.0 : Math.atan2(x, ydiff);
      if( m_modification.equals(Modification.Belgium1972))
        theta += AngularUnit.convert( 29.2985, AngularUnit.SECOND, AngularUnit.RADIAN );

      double chi;
      double temp = rho / m_aF;
      // For negative n, rho = 0 corresponds to the south pole, so chi is set directly to -pi/2.
      if (m_bNegativeN && temp == 0.0)
        chi = -0.5 * PI;
      else
      {
        double t = pow(temp, m_one_over_n);
        chi = 0.5 * PI - 2.0 * atan(t);
      }

      x = theta / m_n + m_lambda0;

      double chi2 = chi + chi;

      double coschi2 = cos(chi2);
      // Horner evaluation of the series set up in calcInternals, giving geodetic latitude from
      // chi.
      y = chi+ sin(chi2)*
        (m_Aprime + coschi2*(m_Bprime + coschi2*(m_Cprime + coschi2*m_Dprime)));

      destination.setXY(convertClip( x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0 ),
                     convertClip( y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0 ) );

      return destination;
    }

  }

  /**
   * NONE is the standard projection; Belgium1972 adds the theta rotation in both directions.
   */
  protected enum Modification
  {
    NONE,
    Belgium1972// belgium 1972: a constant angle is subtracted from theta
  }
}
