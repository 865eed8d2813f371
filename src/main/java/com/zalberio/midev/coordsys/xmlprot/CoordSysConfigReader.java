/*
 * Builds ellipsoids, geodetic datums and datum operations from a CoordSysConfig element and
 * registers them in a CoordSysFactory. The public read method consumes the root element and then
 * the optional sets in a fixed order: ellipsoids, datums, datum operations. A datum or operation
 * may embed its dependency inline or name one by code, and named ones are fetched from the same
 * factory, so each set is registered before the next is parsed. Each private reader consumes its
 * start element, its children in schema order and its end element, leaving the reader on the next
 * sibling.
 */
package com.zalberio.midev.coordsys.xmlprot;

import static com.zalberio.midev.coordsys.xmlprot.Constants.*;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.parser.UnknownProjectionParamException;
import com.zalberio.midev.coordsys.projection.IProjectionFactory;
import com.zalberio.midev.coordsys.projection.Projection;
import com.zalberio.midev.coordsys.projection.ProjectionParamType;
import com.zalberio.midev.coordsys.projection.ProjectionParams;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The reader for reading CoordSysConfig from a validated MXP XML file.
 */
public final class CoordSysConfigReader {

    /**
     * Constructor private as this is a utility class.
     */
    private CoordSysConfigReader() {

    }

    /**
     * Reads a CoordSysConfig from <tt>reader</tt> and stores them in
     * the factory.
     * @param reader The open reader used to read the xml.
     * @param factory The CoordSysFactory to store the object into.
     * @throws XmlReaderException
     */
    public static void read(IXmlReader reader, CoordSysFactory factory) throws XmlReaderException {
        // The three sets are tested in this order only, so each present set must follow the ones
        // before it for its test to match.
        reader.readStartElement(COORD_SYS_CONFIG, COORD_SYS_NAMESPACE);
        if (reader.isStartElement(ELLIPSOID_SET, COORD_SYS_NAMESPACE)) {
            Set<Ellipsoid> ellipsoidSet = readEllipsoidSet(reader);
            for (Ellipsoid ellipsoid : ellipsoidSet) {
                // Lookups such as getEllipsoid go by code space and code, so only ellipsoids with
                // at least one code are registered; the rest are parsed and then dropped.
                if (!ellipsoid.getCodes().isEmpty()) {
                    factory.add(ellipsoid);
                }
            }
        }
        // Runs after the ellipsoids above are registered, so an EllipsoidRef inside a datum can
        // name an ellipsoid from this same file.
        if (reader.isStartElement(GEODETIC_DATUM_SET, COORD_SYS_NAMESPACE)) {
            Set<GeodeticDatum> geodeticDatumSet = readGeodeticDatumSet(reader, factory);
            for (GeodeticDatum datum : geodeticDatumSet) {
                if (!datum.getCodes().isEmpty()) {
                    factory.add(datum);
                }
            }
        }
        // Runs after the datums are registered, so a GeodeticDatumRef inside an operation can name
        // a datum from this same file.
        if (reader.isStartElement(GEODETIC_DATUM_OPERATION_SET, COORD_SYS_NAMESPACE)) {
            Set<GeodeticDatumOperation> geodeticDatumSet = readGeodeticDatumOperationSet(reader, factory);
            for (GeodeticDatumOperation datum : geodeticDatumSet) {
                if (!datum.getCodes().isEmpty()) {
                    factory.add(datum);
                }
            }
        }
        // Closes CoordSysConfig.
        reader.readEndElement();
    }

    /**
     * LinkedHashSet keeps document order, so registration follows the file; entries equal under
     * Ellipsoid.equals are kept once.
     */
    private static Set<Ellipsoid> readEllipsoidSet(IXmlReader reader) throws XmlReaderException {
        reader.readStartElement(ELLIPSOID_SET, COORD_SYS_NAMESPACE);
        Set<Ellipsoid> result = new LinkedHashSet<Ellipsoid>();
        while (reader.isStartElement(ELLIPSOID, COORD_SYS_NAMESPACE)) {
            result.add(readEllipsoid(reader));
        }
        reader.readEndElement();
        return result;
    }

    /**
     * Children must come in this order: optional CodeSet, DisplayNameKey, SemiMajorAxis,
     * InverseFlattening.
     */
    private static Ellipsoid readEllipsoid(IXmlReader reader) throws XmlReaderException {
        reader.readStartElement(ELLIPSOID, COORD_SYS_NAMESPACE);
        // Stays null when the ellipsoid has no CodeSet element.
        CodeSet codeSet = null;
        if (reader.isStartElement(CODE_SET, COORD_SYS_NAMESPACE)) {
            codeSet = ConfigReaderUtilities.readCodeSet(reader);
        }
        String displayName = reader.readElementString(DISPLAY_NAME_KEY, COORD_SYS_NAMESPACE);
        // Double.parseDouble throws NumberFormatException on malformed text, which is not caught
        // here.
        double semiMajorAxis = Double.parseDouble(reader.readElementString(SEMI_MAJOR_AXIS, COORD_SYS_NAMESPACE));
        double inverseFlattening = Double.parseDouble(reader.readElementString(INVERSE_FLATTENING, COORD_SYS_NAMESPACE));
        // The file has no unit for the axis, so the value is always taken as meters.
        Ellipsoid result = new Ellipsoid(displayName, codeSet, semiMajorAxis, inverseFlattening,
                                         LinearUnit.METER);
        reader.readEndElement();
        return result;
    }

    /**
     * Takes the factory only so that nested datums can resolve EllipsoidRef elements.
     */
    private static Set<GeodeticDatum> readGeodeticDatumSet(IXmlReader reader, CoordSysFactory factory)
            throws XmlReaderException {
        reader.readStartElement(GEODETIC_DATUM_SET, COORD_SYS_NAMESPACE);
        Set<GeodeticDatum> result = new LinkedHashSet<GeodeticDatum>();
        while (reader.isStartElement(GEODETIC_DATUM, COORD_SYS_NAMESPACE)) {
            result.add(readGeodeticDatum(reader, factory));
        }
        reader.readEndElement();
        return result;
    }

    /**
     * Children must come in this order: optional CodeSet, DisplayNameKey, exactly one of Ellipsoid
     * or EllipsoidRef, then optional PrimeMeridian.
     */
    private static GeodeticDatum readGeodeticDatum(IXmlReader reader, CoordSysFactory factory)
            throws XmlReaderException {
        reader.readStartElement(GEODETIC_DATUM, COORD_SYS_NAMESPACE);
        CodeSet codeSet = null;
        if (reader.isStartElement(CODE_SET, COORD_SYS_NAMESPACE)) {
            codeSet = ConfigReaderUtilities.readCodeSet(reader);
        }
        String displayName = reader.readElementString(DISPLAY_NAME_KEY, COORD_SYS_NAMESPACE);
        Ellipsoid ellipsoid;
        if (reader.isStartElement(ELLIPSOID, COORD_SYS_NAMESPACE)) {
            // An inline ellipsoid belongs to this datum alone and is not added to the factory.
            ellipsoid = readEllipsoid(reader);
        } else if (reader.isStartElement(ELLIPSOID_REF, COORD_SYS_NAMESPACE)) {
            // The reference wraps a single Code element; readCode, unlike readCodeSet, does not
            // trim the code text, so surrounding whitespace stays in the lookup key.
            reader.readStartElement(ELLIPSOID_REF, COORD_SYS_NAMESPACE);
            Code code = ConfigReaderUtilities.readCode(reader);
            reader.readEndElement();
            ellipsoid = factory.getEllipsoid(code.getCodeSpace(), code.getCode());
        } else {
            // Neither alternative is present, so the exception lists both accepted names and the
            // local name actually found, for example "Expected elements {ns} Ellipsoid, {ns}
            // EllipsoidRef not found: PrimeMeridian"; the two names may appear in either order,
            // since HashSet gives no ordering.
            Set<Pair<String, String>> expected = new HashSet<Pair<String, String>>(2);
            expected.add(new ImmutablePair<String, String>(COORD_SYS_NAMESPACE, ELLIPSOID));
            expected.add(new ImmutablePair<String, String>(COORD_SYS_NAMESPACE, ELLIPSOID_REF));
            throw new MissingElementException(Collections.unmodifiableSet(expected),
                                              reader.getLocalName());
        }
        // Defaults to Greenwich when the datum has no PrimeMeridian element.
        PrimeMeridian primeMeridian = PrimeMeridian.GREENWICH;
        if (reader.isStartElement(PRIME_MERIDIAN, COORD_SYS_NAMESPACE)) {
            primeMeridian = readPrimeMeridian(reader);
        }
        reader.readEndElement();
        return new GeodeticDatum(displayName, codeSet, ellipsoid, primeMeridian);
    }

    /**
     * Takes the factory so that nested datums and GeodeticDatumRef elements can resolve their
     * references.
     */
    private static Set<GeodeticDatumOperation> readGeodeticDatumOperationSet(IXmlReader reader, CoordSysFactory factory) throws XmlReaderException {
        reader.readStartElement(GEODETIC_DATUM_OPERATION_SET, COORD_SYS_NAMESPACE);
        Set<GeodeticDatumOperation> result = new LinkedHashSet<GeodeticDatumOperation>();
        while (reader.isStartElement(GEODETIC_DATUM_OPERATION, COORD_SYS_NAMESPACE)) {
            result.add(readGeodeticDatumOperation(reader, factory));
        }
        reader.readEndElement();
        return result;
    }

    /**
     * Children must come in this order: optional CodeSet, DisplayNameKey, GeodeticDatum or
     * GeodeticDatumRef, ShiftX, ShiftY, ShiftZ, then optional RotateX, RotateY, RotateZ and
     * ScaleAdjust.
     */
    private static GeodeticDatumOperation readGeodeticDatumOperation(IXmlReader reader, CoordSysFactory factory)
            throws XmlReaderException {
        reader.readStartElement(GEODETIC_DATUM_OPERATION, COORD_SYS_NAMESPACE);
        CodeSet codeSet = null;
        if (reader.isStartElement(CODE_SET, COORD_SYS_NAMESPACE)) {
            codeSet = ConfigReaderUtilities.readCodeSet(reader);
        }
        String displayName = reader.readElementString(DISPLAY_NAME_KEY, COORD_SYS_NAMESPACE);
        GeodeticDatum datum;
        if (reader.isStartElement(GEODETIC_DATUM, COORD_SYS_NAMESPACE)) {
            // An inline datum is parsed with the same rules as a top-level one, including its own
            // inline or referenced ellipsoid, and is not added to the factory.
            datum = readGeodeticDatum(reader, factory);
        } else if (reader.isStartElement(GEODETIC_DATUM_REF, COORD_SYS_NAMESPACE)) {
            reader.readStartElement(GEODETIC_DATUM_REF, COORD_SYS_NAMESPACE);
            Code code = ConfigReaderUtilities.readCode(reader);
            reader.readEndElement();
            datum = factory.getGeodeticDatum(code.getCodeSpace(), code.getCode());
        } else {
            Set<Pair<String, String>> expected = new HashSet<Pair<String, String>>(2);
            expected.add(new ImmutablePair<String, String>(COORD_SYS_NAMESPACE, GEODETIC_DATUM));
            expected.add(new ImmutablePair<String, String>(COORD_SYS_NAMESPACE, GEODETIC_DATUM_REF));
            throw new MissingElementException(Collections.unmodifiableSet(expected),
                                              reader.getLocalName());
        }
        // The shifts are required; the reader consumes these three elements in order.
        double shiftX = Double.parseDouble(reader.readElementString(SHIFT_X, COORD_SYS_NAMESPACE));
        double shiftY = Double.parseDouble(reader.readElementString(SHIFT_Y, COORD_SYS_NAMESPACE));
        double shiftZ = Double.parseDouble(reader.readElementString(SHIFT_Z, COORD_SYS_NAMESPACE));
        // Each optional value defaults to 0.0; each test looks only at the current element, so
        // RotateZ placed before RotateX would leave RotateX unmatched.
        double rotateX = 0.0;
        if(reader.isStartElement(ROTATE_X, COORD_SYS_NAMESPACE)) {
            rotateX = Double.parseDouble(reader.readElementString(ROTATE_X, COORD_SYS_NAMESPACE));
        }
        double rotateY = 0.0;
        if(reader.isStartElement(ROTATE_Y, COORD_SYS_NAMESPACE)) {
            rotateY = Double.parseDouble(reader.readElementString(ROTATE_Y, COORD_SYS_NAMESPACE));
        }
        double rotateZ = 0.0;
        if(reader.isStartElement(ROTATE_Z, COORD_SYS_NAMESPACE)) {
            rotateZ = Double.parseDouble(reader.readElementString(ROTATE_Z, COORD_SYS_NAMESPACE));
        }
        // When the element is absent, the scale adjustment defaults to 0.0, the same as the
        // rotations.
        double scaleAdjust = 0.0;
        if(reader.isStartElement(SCALE_ADJUST, COORD_SYS_NAMESPACE)) {
            scaleAdjust = Double.parseDouble(reader.readElementString(SCALE_ADJUST, COORD_SYS_NAMESPACE));
        }
        // Closes GeodeticDatumOperation after the last optional element.
        reader.readEndElement();
        return new GeodeticDatumOperation(displayName, codeSet, datum, shiftX, shiftY, shiftZ, rotateX, rotateY, rotateZ, scaleAdjust);
    }

    /**
     * Children must come in this order: DisplayNameKey, GreenwichLongitude, AngularUnit.
     */
    private static PrimeMeridian readPrimeMeridian(IXmlReader reader) throws XmlReaderException {
        reader.readStartElement(PRIME_MERIDIAN, COORD_SYS_NAMESPACE);
        String displayName = reader.readElementString(DISPLAY_NAME_KEY, COORD_SYS_NAMESPACE);
        double value = Double.parseDouble(reader.readElementString(GREENWICH_LONGITUDE, COORD_SYS_NAMESPACE));
        // The unit is looked up by its MapBasic abbreviation, and the longitude above is passed
        // with it unconverted.
        AngularUnit unit = AngularUnit.getFromMapBasicAbbreviation(reader.readElementString(ANGULAR_UNIT, COORD_SYS_NAMESPACE));
        reader.readEndElement();
        return new PrimeMeridian(displayName, value, unit);
    }

    /**
     * Reads a ProjectionRef element and creates the referenced projection
     * from the projection parameters that follow the code.
     */
    private static Projection readProjectionRef(IXmlReader reader,
                                            CoordSysFactory factory,
                                            Ellipsoid ellipsoid,
                                            PrimeMeridian primeMeridian) throws XmlReaderException {
        // ProjectionRef holds a Code that selects the projection factory, followed by a
        // ProjectionParameters element.
        reader.readStartElement(PROJECTION_REF, COORD_SYS_NAMESPACE);
        Code code = ConfigReaderUtilities.readCode(reader);
        IProjectionFactory projectionFactory =
            factory.getProjectionFactory(code.getCodeSpace(), code.getCode());
        // The factory's parameter list drives the loop below: only listed parameters are read, in
        // exactly this order, and unlisted ones keep the defaults set here.
        ProjectionParamType[] paramInfo = projectionFactory.getParamInfo();
        Angle originLongitude = ProjectionParams.DEFAULT_ORIGIN_LONGITUDE;
        Angle originLatitude = ProjectionParams.DEFAULT_ORIGIN_LATITUDE;
        Angle standardParallel1 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_1;
        Angle standardParallel2 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_2;
        Angle azimuth = ProjectionParams.DEFAULT_AZIMUTH;
        Angle bearing = ProjectionParams.DEFAULT_BEARING;
        // The only default that is a literal instead of a ProjectionParams constant.
        double scaleFactor = 1.0;
        Offset falseEasting = ProjectionParams.DEFAULT_FALSE_EASTING;
        Offset falseNorthing = ProjectionParams.DEFAULT_FALSE_NORTHING;
        Angle range = ProjectionParams.DEFAULT_RANGE;
        reader.readStartElement(PROJECTION_PARAMETERS, COORD_SYS_NAMESPACE);
        // LinearUnit is always the first parameter element and applies only to the false easting
        // and northing; every angle below is read as degrees.
        LinearUnit linearUnit = LinearUnit.getFromMapBasicAbbreviation(reader.readElementString(LINEAR_UNIT, COORD_SYS_NAMESPACE));
        // For example, a list of ORIGIN_LONGITUDE, SCALE_FACTOR and FALSE_EASTING requires
        // LinearUnit, OriginLongitude, ScaleFactor and FalseEasting in that order; a FalseEasting
        // of 500000 becomes an Offset of 500000 in the unit read above.
        for (ProjectionParamType paramType : paramInfo) {
            switch (paramType) {
            case ORIGIN_LONGITUDE:
                originLongitude = new Angle(Double.parseDouble(reader.readElementString(ORIGIN_LONGITUDE, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case ORIGIN_LATITUDE:
                originLatitude = new Angle(Double.parseDouble(reader.readElementString(ORIGIN_LATITUDE, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case STANDARD_PARALLEL_1:
                standardParallel1 = new Angle(Double.parseDouble(reader.readElementString(STANDARD_PARALLEL_1, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case STANDARD_PARALLEL_2:
                standardParallel2 = new Angle(Double.parseDouble(reader.readElementString(STANDARD_PARALLEL_2, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case AZIMUTH:
                azimuth = new Angle(Double.parseDouble(reader.readElementString(AZIMUTH, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case BEARING:
                bearing = new Angle(Double.parseDouble(reader.readElementString(BEARING, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            case SCALE_FACTOR:
                scaleFactor = Double.parseDouble(reader.readElementString(SCALE_FACTOR, COORD_SYS_NAMESPACE));
                break;
            case FALSE_EASTING:
                falseEasting = new Offset(Double.parseDouble(reader.readElementString(FALSE_EASTING, COORD_SYS_NAMESPACE)), linearUnit);
                break;
            case FALSE_NORTHING:
                falseNorthing = new Offset(Double.parseDouble(reader.readElementString(FALSE_NORTHING, COORD_SYS_NAMESPACE)), linearUnit);
                break;
            case RANGE:
                range = new Angle(Double.parseDouble(reader.readElementString(RANGE, COORD_SYS_NAMESPACE)), AngularUnit.DEGREE);
                break;
            default:
                // Reached for any parameter type that has no case above.
                throw new UnknownProjectionParamException(paramType);
            }
        }
        // The first call closes ProjectionParameters and the second closes ProjectionRef.
        reader.readEndElement();
        reader.readEndElement();
        ProjectionParams params =
            new ProjectionParams(linearUnit,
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
        // The selected factory builds the projection from the collected parameters, using the
        // ellipsoid and prime meridian that the caller passed in.
        return projectionFactory.createProjection(params);
    }
}
