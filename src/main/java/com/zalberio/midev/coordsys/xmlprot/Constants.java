/*
 * Holds the XML names shared by the coordsys and projection config readers, so every element,
 * attribute and namespace lookup matches against the same strings. Each element name is paired
 * with COORD_SYS_NAMESPACE when a reader checks or consumes an element.
 */
package com.zalberio.midev.coordsys.xmlprot;

/** A collection of constants for parsing coordsys config files.
 */
public interface Constants {

    /**
     * Every element lookup in the readers passes this namespace, so an element with a matching
     * local name but another namespace is not recognised.
     */
    String COORD_SYS_NAMESPACE = "http://www.zalberio.com/mxp/csys";

    String CODE_SET = "CodeSet";

    String CODE = "Code";

    /**
     * Read through getAttribute on the Code element, not as a child element, and gives the first
     * half of the code space and code pair used for factory lookups.
     */
    String CODE_SPACE = "codeSpace";

    String COORD_SYS_CONFIG = "CoordSysConfig";

    String VERSION = "version";

    String COORD_SYS_SET = "CoordSysSet";

    String GEOGRAPHIC_COORD_SYS = "GeographicCoordSys";

    String ENGINEERING_COORD_SYS = "EngineeringCoordSys";

    String ELLIPSOID_SET = "EllipsoidSet";

    String GEODETIC_DATUM_OPERATION_SET = "GeodeticDatumOperationSet";

    String GEODETIC_DATUM_SET = "GeodeticDatumSet";

    String ELLIPSOID = "Ellipsoid";

    String ELLIPSOID_REF = "EllipsoidRef";

    String GEODETIC_DATUM = "GeodeticDatum";

    String GEODETIC_DATUM_REF = "GeodeticDatumRef";

    String GEODETIC_DATUM_OPERATION = "GeodeticDatumOperation";

    String GEODETIC_DATUM_OPERATION_REF = "GeodeticDatumOperationRef";

    String DISPLAY_NAME_KEY = "DisplayNameKey";

    /**
     * The three shift elements are required in a GeodeticDatumOperation, while the rotation and
     * scale elements that follow are optional.
     */
    String SHIFT_X = "ShiftX";

    String SHIFT_Y = "ShiftY";

    String SHIFT_Z = "ShiftZ";

    String ROTATE_X = "RotateX";

    String ROTATE_Y = "RotateY";

    String ROTATE_Z = "RotateZ";

    String SCALE_ADJUST = "ScaleAdjust";

    String SEMI_MAJOR_AXIS = "SemiMajorAxis";

    String INVERSE_FLATTENING = "InverseFlattening";

    String LINEAR_UNIT = "LinearUnit";

    String ANGULAR_UNIT = "AngularUnit";

    String BOUNDS = "Bounds";

    String MINX = "MinX";

    String MINY = "MinY";

    String MAXX = "MaxX";

    String MAXY = "MaxY";

    String PROJECTION_REF = "ProjectionRef";

    String PROJECTION_PARAMETERS = "ProjectionParameters";

    String ORIGIN_LONGITUDE = "OriginLongitude";

    String ORIGIN_LATITUDE = "OriginLatitude";

    String STANDARD_PARALLEL_1 = "StandardParallel1";

    String STANDARD_PARALLEL_2 = "StandardParallel2";

    String AZIMUTH = "Azimuth";

    String BEARING = "Bearing";

    String SCALE_FACTOR = "ScaleFactor";

    String FALSE_EASTING = "FalseEasting";

    String FALSE_NORTHING = "FalseNorthing";

    String RANGE = "Range";

    String PRIME_MERIDIAN = "PrimeMeridian";

    String GREENWICH_LONGITUDE = "GreenwichLongitude";

    String AFFINE_TRANSFORM = "AffineTransform";

    String SCALE_X = "scaleX";

    String SHEAR_X = "shearX";

    String TRANSLATE_X = "translateX";

    String SHEAR_Y = "shearY";

    String SCALE_Y = "scaleY";

    String TRANSLATE_Y = "translateY";

    /**
     * Root element of a projection config file; ProjectionSet and then Projection entries are
     * nested inside it.
     */
    String PROJECTION_CONFIG = "ProjectionConfig";

    String PROJECTION_SET = "ProjectionSet";

    String PROJECTION = "Projection";

    /**
     * Its text is passed to Class.forName and instantiated as a projection factory.
     */
    String PROJECTION_FACTORY_STRING = "ProjectionFactoryString";

    /**
     * The code space to use for built in object codes.
     */
    String MAPINFO_CODE_SPACE = "mapinfo";

}
