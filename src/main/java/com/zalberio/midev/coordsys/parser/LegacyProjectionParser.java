/*
 * Builds Projection objects from MapInfo legacy projection identifiers. The int overload turns an
 * index into the "mapinfo" code "projection<N>" and passes it to the Code overload. That overload
 * finds the IProjectionFactory for the code in the default CoordSysFactory and builds the
 * ProjectionParams it needs. createParams pairs the raw numeric values by position with the
 * factory's parameter types and keeps defaults for anything not supplied. PARAM_COUNT tells
 * LegacyCoordSysParams.toMapInfoCode how many parameter values to write for each projection type.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.projection.IProjectionFactory;
import com.zalberio.midev.coordsys.projection.Projection;
import com.zalberio.midev.coordsys.projection.ProjectionParamType;
import com.zalberio.midev.coordsys.projection.ProjectionParams;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.Code;

/**
 * Creates Projection objects based on legacy projection identifiers.
 *
 */
public class LegacyProjectionParser {

    /**
     * The type indexes the table directly with no range check. A negative type, such as the -1
     * default in LegacyCoordSysParams, or a type above 35 throws ArrayIndexOutOfBoundsException.
     */
    static int getParamCount(int projectionType){
        return PARAM_COUNT[projectionType];
    }

    /**
     * Creates a Projection object given a projection code, linear unit, ellipsoid, prime meridian and parameters.
     *
     * @param projectionCode the map projection identifier
     * @param linearUnit the linear unit in which any offsets are specified
     * @param ellipsoid the ellipsoid on which the map projection is based
     * @param primeMeridian the prime meridian
     * @param paramters the projection parameters
     *
     * @return the Projection
     */
    public static Projection create(Code projectionCode,
                                    LinearUnit linearUnit,
                                    Ellipsoid ellipsoid,
                                    PrimeMeridian primeMeridian,
                                    double[] paramters){
        // A null code is rejected here, before any factory lookup.
        ArgumentValidator.assertNotNullReference("code", projectionCode);

        // The factory is found by code space and code, for example ("mapinfo", "projection8").
        final IProjectionFactory projFactory = CoordSysFactory.getDefaultCoordSysFactory()
                .getProjectionFactory(projectionCode.getCodeSpace(), projectionCode.getCode());
        // A null factory means no projection is registered under this code.
        if(projFactory == null)
            throw new UnknownProjectionException(projectionCode);

        // The factory's parameter info supplies the meaning of each position in the raw value
        // array.
        ProjectionParams projectionParams = createParams(linearUnit, ellipsoid, primeMeridian,
                paramters, projFactory.getParamInfo());
        return projFactory.createProjection(projectionParams);
    }


    /**
     * Gives paramters[i] the meaning of paramInfos[i]. Angles are taken as degrees, offsets are in
     * linearUnit, and the scale factor is used as is. Either array being null throws
     * NullPointerException on its length.
     */
    public static ProjectionParams createParams(LinearUnit linearUnit,
                                                Ellipsoid ellipsoid,
                                                PrimeMeridian primeMeridian,
                                                double[] paramters,
                                                ProjectionParamType[] paramInfos){
        Angle originLongitude = ProjectionParams.DEFAULT_ORIGIN_LONGITUDE;
        Angle originLatitude = ProjectionParams.DEFAULT_ORIGIN_LATITUDE;
        Angle standardParallel1 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_1;
        Angle standardParallel2 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_2;
        Angle azimuth = ProjectionParams.DEFAULT_AZIMUTH;
        Angle bearing = ProjectionParams.DEFAULT_BEARING;
        // Unlike the other values, the scale factor default is a literal rather than a
        // ProjectionParams constant.
        double scaleFactor = 1.0;
        Offset falseEasting = ProjectionParams.DEFAULT_FALSE_EASTING;
        Offset falseNorthing = ProjectionParams.DEFAULT_FALSE_NORTHING;
        Angle range = ProjectionParams.DEFAULT_RANGE;

        // Surplus entries on either side are ignored. For example, 6 values against 4 types uses
        // only the first 4, while 3 values against 5 types leaves the last 2 parameters at their
        // defaults.
        int paramCount = Math.min(paramters.length, paramInfos.length);
        for(int i = 0; i < paramCount; i++){
            // A repeated parameter type lets the later position overwrite the earlier one.
            switch(paramInfos[i]){
                case ORIGIN_LONGITUDE:
                    originLongitude = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case ORIGIN_LATITUDE:
                    originLatitude = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case STANDARD_PARALLEL_1:
                    standardParallel1 = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case STANDARD_PARALLEL_2:
                    standardParallel2 = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case AZIMUTH:
                    azimuth = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case BEARING:
                    bearing = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                case SCALE_FACTOR:
                    scaleFactor = paramters[i];
                    break;

                case FALSE_EASTING:
                    // The value is read in the given linear unit, so 500000 with METER means
                    // 500000 metres.
                    falseEasting = new Offset(paramters[i], linearUnit);
                    break;

                case FALSE_NORTHING:
                    falseNorthing = new Offset(paramters[i], linearUnit);
                    break;

                case RANGE:
                    range = new Angle(paramters[i], AngularUnit.DEGREE);
                    break;

                default:
                    // Any type not handled above aborts the whole conversion and reports its
                    // position.
                    throw new UnknownProjectionParamException(i, paramInfos[i]);
            }
        }

        ProjectionParams projectionParams = new ProjectionParams(linearUnit,
                                                                 ellipsoid,
                                                                 primeMeridian,
                                                                 originLongitude,
                                                                 originLatitude,
                                                                 standardParallel1,
                                                                 standardParallel2,
                                                                 azimuth,
                                                                 bearing,
                                                                 scaleFactor,
                                                                 falseEasting,
                                                                 falseNorthing,
                                                                 range);
        return projectionParams;
    }


    /**
     * Creates a Projection object given a legacy MapInfo integer identifier, linear unit,
     * ellipsoid, prime meridian, and parameters.
     *
     * @param mapInfoProjectionIndex the MapInfo projection integer identifier
     * @param linearUnit the linear unit in which any offsets are specified
     * @param ellipsoid the ellipsoid on which the map projection is based
     * @param primeMeridian the prime meridian of the projection
     * @param paramters the projection parameters
     *
     * @return the projection
     */
    public static Projection create(int mapInfoProjectionIndex,
                                    LinearUnit linearUnit,
                                    Ellipsoid ellipsoid,
                                    PrimeMeridian primeMeridian,
                                    double[] paramters){
        // For the table-defined and non-earth types no projection is built and null is returned,
        // so callers must handle null.
        Projection projection = null;
        if(mapInfoProjectionIndex != TABLE_DEFINED_PROJ && mapInfoProjectionIndex != NON_EARTH_PROJ){
            // For example, index 8 becomes the code ("mapinfo", "projection8").
            projection = create(new Code(SERVICE_CODESPACE, PROJECTION + mapInfoProjectionIndex),
                                    linearUnit,
                                    ellipsoid,
                                    primeMeridian,
                                    paramters);
        }

        return projection;
    }


    private LegacyProjectionParser(){
    }


    private static final int TABLE_DEFINED_PROJ = 0;
    private static final int NON_EARTH_PROJ = 1;
    private static final String PROJECTION = "projection";
    private static final String SERVICE_CODESPACE = "mapinfo";
    /**
     * It has 36 entries, one per projection type 0 to 35, giving the number of projection values
     * written after the unit in a COORDSYS string. A new type needs an entry here.
     */
    private static final int[] PARAM_COUNT = {0, 0, 2, 6, 3,
		 				                              3, 6, 6, 5, 6,
		 				                              1, 1, 1, 1, 1,
		 				                              1, 1, 1, 4, 6,
		 				                              5, 5, 5, 5, 5,
		 				                              4, 2, 4, 3, 3,
		 				                              4, 5, 6, 4, 5,
		 				                              7};
}
