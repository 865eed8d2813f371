/*
 * Supplies the projection under its own code and display name while reusing the projection
 * construction inherited from MercatorFactory; it reports only origin longitude and first standard
 * parallel as parameters.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.util.Code;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * IProjectionFactory implementation for Regional Mercator.
 */
public class RegionalMercatorFactory extends MercatorFactory {
  private static final ProjectionParamType[] PARAM_INFO = {
    ProjectionParamType.ORIGIN_LONGITUDE,        
    ProjectionParamType.STANDARD_PARALLEL_1,
  };


  private static final Set<Code> CODE_SET;  
  static {
    Set<Code> result = new HashSet<Code>();
    result.add(new Code("mapinfo", "projection26"));
    CODE_SET = Collections.unmodifiableSet(result);
  }

  /**
   * Construct a RegionalMercatorFactory.
   */
  public RegionalMercatorFactory() {
  }

  public ProjectionParamType[] getParamInfo() {return PARAM_INFO;}
  public Set<Code> getSupportedCodes() {return CODE_SET;}

  public Projection createProjection(ProjectionParams projectionParams) {
    // Passes the name and a fresh CodeSet to the superclass overload, so projection building stays
    // in MercatorFactory.
    return createProjection("Regional Mercator", new CodeSet(CODE_SET), projectionParams);
  }

}
