/*
 * Parses a comma-separated MapInfo-style PRJ coordinate system string into a LegacyCoordSysParams.
 * parse first checks for a leading quoted name followed by a comma. That name supplies the display
 * name and an optional code. The text after it, or the whole string if there is no quoted name,
 * goes to parsePrjString. parsePrjString reads tokens in a fixed order through one running index:
 * type flags, datum, any custom datum fields, unit, projection parameters, then any affine block
 * and bounds.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.UnknownSRSNameException;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PRJ parser builds a coordinate system from a PRJ file. It
 * also accommodates the variation of this format stored in legacy MapInfo
 * workspaces.
 *
 */
public final class PRJCoordSysParser
{

  // Pattern that matches legacy coordsys format: "name", params
  private static final Pattern PATTERN = Pattern.compile("(?:\"([^\"]*)\")\\s*,\\s*(.+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

  private PRJCoordSysParser()
  {
  }

  // returns projection parameters with codespace/code set as expected of a MapInfo legacy CoordSys instance
  public static LegacyCoordSysParams parse(final String s)
  {
    final Matcher m = PATTERN.matcher(s.trim());
    LegacyCoordSysParams params;
    if (m.matches())
    {
      if (m.groupCount() != 2)
      {
        throw new UnknownSRSNameException(s);
      }
      // display name is first
      params = parsePrjString(m.group(2));
      // The quoted name is split on a literal backslash-p; for example "WGS 84\p4326" gives
      // display name "WGS 84" and code "4326" in codespace "epsg".
      String[] ss = m.group(1).split("\\\\p");
      params.setDisplayName(ss[0].trim());
      if (ss.length > 1)
      {
        final String codeAndCodeSpace = ss[1];
        // One piece means a bare code under the default "epsg" codespace; "space:code" sets both;
        // a name with two or more colons is rejected.
        ss = codeAndCodeSpace.split(":");
        if (ss.length == 1)
        {
          params.setCodeSpace("epsg");
          params.setCode(ss[0].trim());
        }
        else if (ss.length == 2)
        {
          params.setCodeSpace(ss[0].trim());
          params.setCode(ss[1].trim());
        }
        else
        {
          throw new UnknownSRSNameException(codeAndCodeSpace);
        }
      }
      else
      {
        params.setCodeSpace("mapinfo");
        // Without an embedded code, the code is built from the parameters with commas normalised,
        // for example "1 ,104" becomes "coordsys 1, 104".
        params.setCode("coordsys " + m.group(2).replaceAll("\\s*,\\s*", ", "));
      }
    }
    else
    {
      // No quoted name: the whole string is treated as plain PRJ parameters, and this method sets
      // no display name, codespace or code.
      params = parsePrjString(s.trim());
    }
    return params;
  }

  // The standard parser assumes the PRJ syntax of a PRJ file
  static LegacyCoordSysParams parsePrjString(final String s)
  {
    final LegacyCoordSysParams params = new LegacyCoordSysParams();
    boolean hasAT = false, hasBounds = false;
    // Each read below advances i, so the token order is fixed and a missing token shifts every
    // later field.
    final String[] ss = s.split("\\s*,\\s*");
    int i = 0;
    int type = Integer.parseInt(ss[i++]);
    // Flags are removed from largest to smallest. For example, 3017 clears 2000 (bounds) to give
    // 1017, then clears 1000 (affine) to give projection type 17.
    if (type >= 2000)
    {
      type -= 2000;
      hasBounds = true;
    }
    if (type >= 1000)
    {
      type -= 1000;
      hasAT = true;
    }

    params.setProjectionType(type);

    // Type 0 carries no datum token, so the next token is read as the unit.
    if (params.getProjectionType() == 0)
    {
      params.setDatumIndex(-1);
      params.setPrimeMeridian(null);
    }
    else
    {
      params.setDatumIndex(Integer.parseInt(ss[i++]));
      // Datum 999 adds an ellipsoid index and three shift values. Datum 9999 also adds three
      // rotations, a scale adjustment and a prime meridian in degrees.
      if ((params.getDatumIndex() == 999) || (params.getDatumIndex() == 9999))
      {
        params.setEllipsoidIndex(Integer.parseInt(ss[i++]));
        params.setDatumShiftX(Double.parseDouble(ss[i++]));
        params.setDatumShiftY(Double.parseDouble(ss[i++]));
        params.setDatumShiftZ(Double.parseDouble(ss[i++]));
        if (params.getDatumIndex() == 9999)
        {
          params.setDatumRotateX(Double.parseDouble(ss[i++]));
          params.setDatumRotateY(Double.parseDouble(ss[i++]));
          params.setDatumRotateZ(Double.parseDouble(ss[i++]));
          params.setDatumScaleAdjust(Double.parseDouble(ss[i++]));
          params.setPrimeMeridian(new PrimeMeridian(null, Double.parseDouble(ss[i++]), AngularUnit.DEGREE));
        }
        else
        {
          // PRJ files for custom datums with no rotation info have no Greenwich prime meridian entry !
          params.setDatumRotateX(0.0);
          params.setDatumRotateY(0.0);
          params.setDatumRotateZ(0.0);
          params.setDatumScaleAdjust(0.0);
          params.setPrimeMeridian(PrimeMeridian.GREENWICH);
        }
      }
      else if ((params.getDatumIndex() == 1002))
      {
        params.setPrimeMeridian(PrimeMeridian.PARIS);
      }
      else
      {
        params.setPrimeMeridian(PrimeMeridian.GREENWICH);
      }
    }

    // Type 1 has no unit token, so no linear unit is set for it.
    if (params.getProjectionType() != 1)
    {
      params.setLinearUnit(parseLinearUnit(ss[i++]));
    }

    // The parameter count depends on the projection type. Bad numbers or too few tokens within
    // this loop alone are rethrown with the full input string.
    final double[] projParams = new double[LegacyProjectionParser.getParamCount(params.getProjectionType())];
    try
    {
      for (int j = 0; j < projParams.length; j++)
      {
        projParams[j] = Double.parseDouble(ss[i++]);
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error parsing PRJ String: " + s, e);
    }
    params.setProjectionParams(projParams);

    if (hasAT)
    {
      params.setAffineTransform(parseAffineTransform(ss, i));
      // The affine block is a unit followed by six coefficients. parseAffineTransform advances
      // only its own copy of the index, so the caller skips those 7 tokens here.
      i += 7;
    }
    else
    {
      params.setAffineTransform(AffineTransform.IDENTITY);
    }

    if (hasBounds)
    {
      // The bounds are four values taken in order, after any affine block.
      params.setBounds(new DoubleRect(Double.parseDouble(ss[i++]), Double.parseDouble(ss[i++]), Double.parseDouble(ss[i++]),
          Double.parseDouble(ss[i++])));
    }

    return params;
  }

  /**
   * A numeric token is looked up as a MapInfo Pro unit index. Otherwise quotes are stripped, and
   * the text is tried as a MapInfo code and then as a MapBasic abbreviation. If neither lookup
   * finds a unit, the result may be null.
   */
  static LinearUnit parseLinearUnit(final String s)
  {
    LinearUnit unit;
    try
    {
      unit = LinearUnit.getFromMapInfoProIndex(Integer.parseInt(s));
    }
    catch (final NumberFormatException e)
    {
      unit = LinearUnit.getFromMapInfoCode(s.replace('"', ' ').trim());
      if (unit == null)
        unit = LinearUnit.getFromMapBasicAbbreviation(s.replace('"', ' ').trim());
    }
    return unit;
  }

  /**
   * Reads a unit token and then six coefficients starting at i. The coefficients are passed in
   * row-first order.
   */
  static AffineTransform parseAffineTransform(final String[] ss, int i)
  {
    // the unit entry is parsed but not applied to the transform
    parseLinearUnit(ss[i++]);
    final double[] matrix = new double[6];
    for (int j = 0; j < matrix.length; j++)
    {
      matrix[j] = Double.parseDouble(ss[i++]);
    }
    return AffineTransform.getRowFirstInstance(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
  }

}
