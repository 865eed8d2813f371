/*
 * Projects longitude/latitude in degrees onto a skewed grid whose axis is set by an azimuth, then
 * rotates that grid by a bearing and adds a false origin; toLongLat runs the same steps in
 * reverse. The factory publishes a fixed parameter list and code set, and createProjection builds
 * the private projection class from them. Its constructor calls calcInternals once to derive every
 * m_ constant from the parameters. Both transforms only read those constants, so one instance can
 * serve any number of conversions.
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
  * Projection Factory for the Rectified Skew Orthomorphic projection.
  */
public class RectifiedSkewOrthomorphicFactory implements IProjectionFactory {

  /**
   * Parameters reported to callers; calcInternals reads origin longitude and latitude, azimuth,
   * bearing and scale factor, while false easting and northing are applied only in the transforms.
   */
  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE,
    ProjectionParamType.ORIGIN_LATITUDE,
    ProjectionParamType.AZIMUTH,
    ProjectionParamType.BEARING,  
    ProjectionParamType.SCALE_FACTOR,
    ProjectionParamType.FALSE_EASTING,
    ProjectionParamType.FALSE_NORTHING,
  };

  private static final Set<Code> CODE_SET;  
  static {
    // Wrapped as unmodifiable below, so getSupportedCodes hands every caller the same shared,
    // read-only set.
    Set<Code> result = new HashSet<Code>();
    result.add(new Code("mapinfo", "projection35"));
    CODE_SET = Collections.unmodifiableSet(result);
  }

  public RectifiedSkewOrthomorphicFactory() {
  }

  public ProjectionParamType[] getParamInfo() {return PARAM_INFO;}
  public Set<Code> getSupportedCodes() {return CODE_SET;}  
  
  public Projection createProjection(ProjectionParams projectionParams) {
    // Each projection gets its own CodeSet built from the shared code set.
    return new RectifiedSkewOrthomorphic(new CodeSet(getSupportedCodes()), projectionParams);
  }
  
  /**
   * Every field is derived in calcInternals, which the constructor calls once; the transforms
   * never write them.
   */
  private static class RectifiedSkewOrthomorphic extends Projection implements Serializable{

    private double m_e;
    private double m_lambda0;
    private double m_A, m_B, m_E;
    private double m_sinalphac, m_cosalphac;
    private double m_gamma0, m_singamma0, m_cosgamma0;
    private double m_Aprime, m_Bprime, m_Cprime, m_Dprime;
    private double m_cosgc, m_singc;
    
    public RectifiedSkewOrthomorphic(CodeSet codeSet, ProjectionParams projectionParams) {
      super("Rectified Skew Orthomorphic", codeSet, projectionParams);
      // Must run after super, because calcInternals reads the parameters through
      // getProjectionParams.
      calcInternals();
    }

    private void calcInternals() {
      ProjectionParams projectionParams = getProjectionParams();

      double lambdac = CoordSysUtilities.convertClip(
          projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
      double phi0 = CoordSysUtilities.convertClip(
          projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
      double alphac = CoordSysUtilities.convertClip(
          projectionParams.getAzimuth(), AngularUnit.RADIAN, -360.0, 360.0);
      m_sinalphac = Math.sin(alphac);
      m_cosalphac = Math.cos(alphac);
      m_e = projectionParams.getEllipsoid().getEccentricity();
      double k0;
      // A zero scale factor would make m_A zero, and toLongLat divides by m_A when it forms
      // B_over_A.
      if ((k0 = projectionParams.getScaleFactor()) == 0.0)
        k0 = 1.0;  // Avoid divide by 0 later
      double cosphi0 = Math.cos(phi0);
      double cosphi2 = cosphi0*cosphi0;
      double sinphi0 = Math.sin(phi0);
      double esinphi0 = m_e*sinphi0;
      double esinphi2 = esinphi0*esinphi0;
      // For a sphere (e² = 0) this gives m_B = 1, and at a pole (cos φ0 = 0) it also gives 1.
      m_B = Math.sqrt(1.0 + projectionParams.getEllipsoid().getEccentricitySquared() * cosphi2 * cosphi2
          /(1.0-projectionParams.getEllipsoid().getEccentricitySquared()));
      // For a sphere m_A reduces to semi-major axis times k0, since B = 1 and both eccentricity
      // terms become 1.
      m_A = projectionParams.getEllipsoid().getSemiMajorAxis() * m_B * k0
          * Math.sqrt(1.0-projectionParams.getEllipsoid().getEccentricitySquared()) / (1.0 - esinphi2);
      
      double t0;
      double temp;
      // At φ0 = -90° the denominator 1 + sin φ0 is zero, so a large fixed value replaces t0.
      if ((temp = 1.0 + sinphi0) != 0.0) {
        t0 = Math.sqrt((1.0 - sinphi0)/temp * Math.pow((1.0 + esinphi0)/(1.0 - esinphi0), m_e));
      } else {
        t0 = 1e9;
      }
      double D, F, G;
      // cos φ0 is zero at either pole, which would divide by zero; D then takes a large fixed
      // value.
      if ((temp = cosphi0 * Math.sqrt(1.0 - esinphi2)) != 0.0) {
        D = m_B * Math.sqrt(1.0-projectionParams.getEllipsoid().getEccentricitySquared()) / temp;
      } else {
        D = 1e9;
      }
      double D2;
      // Analytically D is at least 1, but rounding can push D² slightly below 1 and make the
      // square root below NaN; clamping yields sqrt(0) instead.
      if ((D2 = D*D) < 1.0)
        D2 = 1.0;  // Avoid negatives from rounding
      // The root is added for northern origins and subtracted otherwise; for a sphere at φ0 = 0, D
      // = 1, so F = 1, m_E = 1 and G = 0.
      F = phi0 > 0.0 ? D + Math.sqrt(D2 - 1.0) : D - Math.sqrt(D2 - 1.0);
      m_E = F * Math.pow(t0, m_B);
      // G = (F - 1/F) / 2; a zero F cannot be inverted, so a large negative value is used.
      G = (F != 0.0) 
        ? ((F - 1.0 / F) / 2.0)
        : -1e9;
      temp = m_sinalphac / D;
      // Clipping keeps the asin argument inside [-1, 1] even when D has rounded slightly under 1.
      m_singamma0 = MathUtil.clip(temp, -1.0, 1.0);
      m_gamma0 = Math.asin(m_singamma0);
      m_cosgamma0 = Math.cos(m_gamma0);
      temp = G * Math.tan(m_gamma0);
      // The same clip guards this asin; with G = 0, as in the spherical equatorial case, m_lambda0
      // equals the origin longitude.
      m_lambda0 = lambdac
          - Math.asin(MathUtil.clip(temp, -1.0, 1.0)) / m_B;
          
      // Precalculate coefficients of the conformal latitude series used by toLongLat
      double e4 = projectionParams.getEllipsoid().getEccentricitySquared() 
      * projectionParams.getEllipsoid().getEccentricitySquared();
      double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;
      double e8 = e4 * e4;
      double A = projectionParams.getEllipsoid().getEccentricitySquared() / 2.0 + 5.0*e4/24.0 + e6 / 12.0 + 13*e8/360.0;
      double B = 7.0*e4/48.0 + 29.0*e6/240.0 + 811.0*e8/11520.0;
      double C = 7.0*e6/120.0 + 81.0*e8/1120.0;
      // D is reused here for the e⁸ series term; its earlier value is no longer needed.
      D = 4279.0*e8/161280.0;
      // The primed coefficients regroup the series so toLongLat can evaluate it as sin 2χ times a
      // polynomial in cos 2χ.
      m_Aprime = A - C;
      m_Bprime = 2.0 * B - 4.0*D;
      m_Cprime = 4.0 * C;
      m_Dprime = 8.0 * D;
      // The bearing gives the rotation between skew (u, v) and output x/y; its sine and cosine are
      // cached for both transforms.
      double gc = CoordSysUtilities.convertClip(
          projectionParams.getBearing(), AngularUnit.RADIAN, -360.0, 360.0);
      m_singc = Math.sin(gc);
      m_cosgc = Math.cos(gc);
    }

    public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
      ProjectionParams projectionParams = getProjectionParams();
      double T, S, U;
      double t, Bxdiff, V;
      double u, v;
      // Input is degrees; longitude and latitude are converted to radians and clipped before use.
      double x = CoordSysUtilities.convertClip(
          source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
      double y = CoordSysUtilities.convertClip(
          source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
      double phi = y;

      double sinphi = Math.sin(phi);
      double esinphi = m_e*sinphi;
      // At exactly ±90° the general formula fails (t would be 0 or divide by zero), so u and v
      // come straight from the latitude and γ0, with a large negative v if the tangent is not
      // positive.
      if (sinphi == 1.0) {
        u = m_A * phi / m_B;
        double temp;
        if ((temp = Math.tan(Math.PI/4 - m_gamma0/2)) > 0.0) {
          v = (m_A/m_B) * Math.log(temp);
        } else {
          v = -1e9;
        }
        
      } else if (sinphi == -1.0) {
        u = m_A * phi / m_B;
        double temp;
        if ((temp = Math.tan(Math.PI/4 + m_gamma0/2)) > 0.0) {
          v = (m_A/m_B) * Math.log(temp);
        } else {
          v = -1e9;
        }
        
      } else {
        // Same expression as t0 in calcInternals, evaluated at the point's latitude.
        t = Math.sqrt((1.0 - sinphi)/(1.0 + sinphi)
              * Math.pow((1.0 + esinphi)
              / (1.0 - esinphi), m_e));
        // S and T are the hyperbolic sine and cosine of ln Q; for example Q = 1 gives S = 0 and T
        // = 1.
        double Q = m_E / Math.pow(t, m_B);
        if (Q != 0.0) {
          double temp = 1.0 / Q;
          S = (Q - temp) / 2.0;
          T = (Q + temp) / 2.0;
        } else {
          S = -1e9;
          T = 1e9;
        }
        Bxdiff = m_B * (x - m_lambda0);
        V = Math.sin(Bxdiff);
        // U is the sine-like skew coordinate whose logarithmic form below gives v.
        U = (-V * m_cosgamma0 + S * m_singamma0) / T;
        
        // U = ±1 would make the log argument zero or divide by zero, so fixed large values stand
        // in.
        if (U == 1.0) {
          v = -1e9;
        } else if (U == -1.0) {
          v = 1e9;
        } else {
          // v = A/(2B) · ln((1 - U)/(1 + U)); U = 0 gives v = 0.
          v = m_A * Math.log((1.0 - U) / (1.0 + U)) / (2.0 * m_B);
        }
        
        double temp;
        // When cos(Bxdiff) is exactly zero, the atan2 form is skipped and u is taken directly from
        // Bxdiff.
        if ((temp = Math.cos(Bxdiff)) != 0.0) {
          u = m_A * Math.atan2(S * m_cosgamma0 + V * m_singamma0, temp) / m_B;
        } else {
          u = m_A * Bxdiff;
        }
      }
      
      // Rotates (v, u) by the bearing; with a zero bearing x = v and y = u.
      x = v * m_cosgc + u * m_singc;
      y = u * m_cosgc - v * m_singc;

      // x and y are in ellipsoid axis units; they are converted to the projection's linear unit
      // before the false origin, given in that unit, is added.
      destination.setXY(
          LinearUnit.convert(x, 
          projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit())
          + projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),

          LinearUnit.convert(y, 
          projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit())
          + projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));
      return destination;
    }
 
    public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
      ProjectionParams projectionParams = getProjectionParams();
      double x, y, v, u, t;
      double temp;
      double Uprime, Sprime, Tprime, Vprime;
      double Qprime;
      double X, chi, coschi2;

      double B_over_A = m_B / m_A;
      // The false origin is removed in the projection's linear unit before converting to ellipsoid
      // axis units, mirroring fromLongLat.
      x = LinearUnit.convert(source.getX()
          - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit())
          , projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
      y = LinearUnit.convert(source.getY()
          - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit())
          , projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
      // Bounds extreme inputs so the later exponent and trigonometry stay finite.
      x = MathUtil.clip(x, -1e9, 1e9);
      y = MathUtil.clip(y, -1e9, 1e9);
      
      // Exact inverse of the rotation in fromLongLat: substituting x = v·cos + u·sin and y = u·cos
      // - v·sin returns v and u.
      v = x * m_cosgc - y * m_singc;
      u = y * m_cosgc + x * m_singc;

      // Q' = exp(-B·v/A); exponents beyond ±100 take fixed small or large values instead of
      // calling exp.
      temp = -B_over_A * v;
      if (temp < -100.0)
        Qprime = 1.0E-9;
      else if (temp > 100.0)
        Qprime = 1.0E9;
      else
        Qprime = Math.exp(temp);

      temp = 1.0 / Qprime;
      Sprime = (Qprime - temp) / 2.0;
      Tprime = (Qprime + temp) / 2.0;
      Vprime = Math.sin(B_over_A * u);
      Uprime = (Vprime * m_cosgamma0 + Sprime * m_singamma0) / Tprime;

      // |U'| ≥ 1 lies at or beyond a pole, so latitude becomes ±90° on the central longitude.
      if (Math.abs(Uprime) >= 1.0) {

        x = m_lambda0;
        y = Uprime > 0.0 ? Math.PI/2 : -Math.PI/2;
        
      } else {

        // Inverts U' back to the t value that fromLongLat computed from latitude.
        t = Math.pow(m_E / Math.sqrt((1.0 + Uprime) / (1.0 - Uprime)), 1.0/m_B);

        // atan2(0, 0) is undefined, so fall back to the central longitude
        double temp1 = Sprime * m_cosgamma0 - Vprime * m_singamma0;
        double temp2 = Math.cos(B_over_A * u);
        if (temp1 == 0.0 && temp2 == 0.0) {
          x = m_lambda0;
        } else {
          x = m_lambda0 - Math.atan2(temp1, temp2) / m_B;
        }
  
        // χ = π/2 - 2·atan t; t = 1 gives χ = 0.
        chi = Math.PI / 2.0 - 2.0 * Math.atan(t);
        X = 2.0 * chi;
        coschi2 = Math.cos(X);
        // Corrects χ to latitude with the precomputed series in Horner form; for a sphere every
        // primed coefficient is 0, so latitude equals χ.
        y = chi + Math.sin(X) * (m_Aprime + coschi2
               * (m_Bprime + coschi2
                * (m_Cprime + coschi2
                 * m_Dprime)));
      }

      // Output goes back to degrees, with longitude clipped to ±360 and latitude to ±90.
      destination.setXY(
          CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, 
            AngularUnit.DEGREE, -360.0, 360.0),
          CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, 
            AngularUnit.DEGREE, -90.0, 90.0));
      return destination;
    }

  }
  
}
