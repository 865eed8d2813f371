package com.zalberio.midev.coordsys.factory;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.EngineeringCoordSys;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.InvalidCoordSysXMLFileException;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.UnknownCodeException;
import com.zalberio.midev.coordsys.UnknownSRSNameException;
import com.zalberio.midev.coordsys.factory.prj.PRJCoordSysProvider;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParser;
import com.zalberio.midev.coordsys.parser.LegacyMXJCoordSysParser;
import com.zalberio.midev.coordsys.parser.LegacyProjectionParser;
import com.zalberio.midev.coordsys.parser.MapBasicCoordSysParser;
import com.zalberio.midev.coordsys.parser.PRJCoordSysParser;
import com.zalberio.midev.coordsys.projection.AlbersEqualAreaConicFactory;
import com.zalberio.midev.coordsys.projection.AzimuthalEquidistantFactory;
import com.zalberio.midev.coordsys.projection.CassiniSoldnerFactory;
import com.zalberio.midev.coordsys.projection.CylindricalEqualAreaFactory;
import com.zalberio.midev.coordsys.projection.DoubleStereographicFactory;
import com.zalberio.midev.coordsys.projection.EckertIVFactory;
import com.zalberio.midev.coordsys.projection.EckertVIFactory;
import com.zalberio.midev.coordsys.projection.EquidistantConicFactory;
import com.zalberio.midev.coordsys.projection.EquidistantCylindricalFactory;
import com.zalberio.midev.coordsys.projection.GallFactory;
import com.zalberio.midev.coordsys.projection.HotineObliqueMercatorFactory;
import com.zalberio.midev.coordsys.projection.IProjectionFactory;
import com.zalberio.midev.coordsys.projection.KrovakFactory;
import com.zalberio.midev.coordsys.projection.LambertAzimuthalEqualAreaFactory;
import com.zalberio.midev.coordsys.projection.LambertConformalConicBelgium1972Factory;
import com.zalberio.midev.coordsys.projection.LambertConformalConicFactory;
import com.zalberio.midev.coordsys.projection.MercatorFactory;
import com.zalberio.midev.coordsys.projection.MillerFactory;
import com.zalberio.midev.coordsys.projection.MollweideFactory;
import com.zalberio.midev.coordsys.projection.NewZealandMapGridFactory;
import com.zalberio.midev.coordsys.projection.PolyconicFactory;
import com.zalberio.midev.coordsys.projection.RectifiedSkewOrthomorphicFactory;
import com.zalberio.midev.coordsys.projection.RegionalMercatorFactory;
import com.zalberio.midev.coordsys.projection.RobinsonFactory;
import com.zalberio.midev.coordsys.projection.SinusoidalFactory;
import com.zalberio.midev.coordsys.projection.StereographicFactory;
import com.zalberio.midev.coordsys.projection.SwissObliqueMercatorFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS34JFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS34SFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS45BFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorExtendedFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorFinlandFactory;
import com.zalberio.midev.coordsys.util.CodeMap;
import com.zalberio.midev.coordsys.util.CoordSysHashUtilities;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.coordsys.xmlprot.CoordSysConfigReader;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;
import com.zalberio.midev.xml.read.XmlReaderImpl;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 This class contains read and write access to all of the <tt>CoordSys</tt>,
 <tt>Ellipsoid</tt> and <tt>GeodeticDatum</tt> codes known to the system.

 <p>A "default" factory is provided which contains all of the pre-defined
 <tt>CoordSys</tt> instances loaded from the coordsys.xml resource.</p>
 */
@PublicAPI
public final class CoordSysFactory
{
    private static final String COORDSYS_XML_FILE = "/coordsys.xml";

    /**
     * Hashes on semi-major axis and inverse flattening, so getEllipsoidSet can find every
     * ellipsoid with the same shape, whatever its code.
     */
    private static class EllipsoidFactory extends CodeMap<Ellipsoid> {
        protected Integer calculateHash(Ellipsoid e) {
            return CoordSysHashUtilities.calcEllipsoidHash(null,
                e.getSemiMajorAxis(), e.getInverseFlattening()
            );
        }

        private Set<Ellipsoid> get(double semiMajorAxis, double inverseFlattening) {
            return getFromHash(
                CoordSysHashUtilities.calcEllipsoidHash(null, semiMajorAxis, inverseFlattening)
            );
        }
    }

    /**
     * Hashes on ellipsoid and prime meridian, so datums that share both are returned together as
     * one set.
     */
    private static class GeodeticDatumFactory extends CodeMap<GeodeticDatum> {
        protected Integer calculateHash(GeodeticDatum d) {
            return CoordSysHashUtilities.calcGeodeticDatumHash(
                null, d.getEllipsoid(), d.getPrimeMeridian()
            );
        }

        private Set<GeodeticDatum> get(Ellipsoid e, PrimeMeridian primeMeridian) {
            return getFromHash(
                CoordSysHashUtilities.calcGeodeticDatumHash(null, e, primeMeridian)
            );
        }
    }

    /**
     * Hashes on the datum plus the seven shift, rotation and scale values. Operations with
     * identical parameters are therefore grouped regardless of code.
     */
    private static class GeodeticDatumOperationFactory extends CodeMap<GeodeticDatumOperation> {
        protected Integer calculateHash(GeodeticDatumOperation d) {
            return CoordSysHashUtilities.calcGeodeticDatumOperationHash(
                null, d.getGeodeticDatum(),
                d.getShiftX(), d.getShiftY(), d.getShiftZ(),
                d.getRotateX(), d.getRotateY(), d.getRotateZ(),
                d.getScaleAdjust()
            );
        }

        private Set<GeodeticDatumOperation> get(GeodeticDatum d,
            double shiftX, double shiftY, double shiftZ,
            double rotateX, double rotateY, double rotateZ,
            double scaleAdjust)
        {
            return getFromHash(
                CoordSysHashUtilities.calcGeodeticDatumOperationHash(
                    null, d, shiftX, shiftY, shiftZ,
                    rotateX, rotateY, rotateZ, scaleAdjust
                )
            );
        }
    }

    /**
     * Built before the static block runs, so every field below is ready when the static block
     * fills DEFAULT. The static block must stay below this line, because static initializers run
     * in source order.
     */
    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    /**
     Returns a CoordSysFactory instance which is loaded with all of
     the <tt>CoordSys</tt> instances defined in the coordsys.xml file.
     */
    public static CoordSysFactory getDefaultCoordSysFactory() {
        return DEFAULT;
    }

    /**
     * The hash is constant, so coordsys entries are found only by code, never by value.
     */
    private final CodeMap<CoordSys> m_coordSysMap = new CodeMap<CoordSys>() {
        protected Integer calculateHash(CoordSys t) {
            return 0;
        }
    };

    private final GeodeticDatumOperationFactory m_geodeticDatumOperationMap = new GeodeticDatumOperationFactory();
    private final GeodeticDatumFactory m_geodeticDatumMap = new GeodeticDatumFactory();
    private final EllipsoidFactory m_ellipsoidMap = new EllipsoidFactory();

    /**
     * Like the coordsys map, projection factories are found only by code.
     */
    private final CodeMap<IProjectionFactory> m_projectionFactoryMap = new CodeMap<IProjectionFactory>() {
        protected Integer calculateHash(IProjectionFactory t) {
            return 0;
        }
    };

    /**
     * Fixed extents that replace the parsed bounds in build() whenever a built code set contains
     * one of these codes. Only the first matching code is used.
     */
    private static final Map<Code, DoubleRect> BOUNDS;
    
    static {
        Map<Code, DoubleRect> bounds = new HashMap<Code, DoubleRect>();
        bounds.put(
            new Code("mapinfo", "coordsys 10, 157, 7, 0.0"),
            new DoubleRect(-20037508.34, -20037508.34, 20037508.34, 20037508.34)
        );
        bounds.put(
            new Code("mapinfo", "coordsys 1, 104"),
            new DoubleRect(-180, -90, 180, 90)
        );
        bounds.put(
            new Code("epsg", "27700"),
            new DoubleRect(0, 0, 700000, 1300000)
        );
        BOUNDS = bounds;

        // add projection factories
        DEFAULT.add(new CylindricalEqualAreaFactory());
        DEFAULT.add(new LambertConformalConicFactory());
        DEFAULT.add(new LambertAzimuthalEqualAreaFactory());
        DEFAULT.add(new AzimuthalEquidistantFactory());
        DEFAULT.add(new EquidistantConicFactory());
        DEFAULT.add(new HotineObliqueMercatorFactory());
        DEFAULT.add(new TransverseMercatorFactory());
        DEFAULT.add(new AlbersEqualAreaConicFactory());
        DEFAULT.add(new MercatorFactory());
        DEFAULT.add(new MillerFactory());
        DEFAULT.add(new RobinsonFactory());
        DEFAULT.add(new MollweideFactory());
        DEFAULT.add(new EckertIVFactory());
        DEFAULT.add(new EckertVIFactory());
        DEFAULT.add(new SinusoidalFactory());
        DEFAULT.add(new GallFactory());

        DEFAULT.add(new NewZealandMapGridFactory());
        DEFAULT.add(new LambertConformalConicBelgium1972Factory());
        DEFAULT.add(new StereographicFactory());
        DEFAULT.add(new TransverseMercatorDenmarkS34JFactory());
        DEFAULT.add(new TransverseMercatorDenmarkS34SFactory());
        DEFAULT.add(new TransverseMercatorDenmarkS45BFactory());
        DEFAULT.add(new TransverseMercatorFinlandFactory());
        DEFAULT.add(new SwissObliqueMercatorFactory());

        DEFAULT.add(new RegionalMercatorFactory());
        DEFAULT.add(new PolyconicFactory());
        DEFAULT.add(new CassiniSoldnerFactory());
        DEFAULT.add(new DoubleStereographicFactory());
        DEFAULT.add(new KrovakFactory());
        DEFAULT.add(new EquidistantCylindricalFactory());
        DEFAULT.add(new TransverseMercatorExtendedFactory());
        DEFAULT.add(new RectifiedSkewOrthomorphicFactory());

        // Must run after every projection factory is registered: building coordsys entries from
        // the XML needs the projection factories already in DEFAULT. If coordsys.xml is missing or
        // malformed, the exception escapes this initializer and the class fails to load.
        readCoordSysConfig();

        // load a set of coordsys from PRJ files, after the ones from coordsys.xml
        for (LegacyCoordSysParams params : PRJCoordSysProvider.list()) {
            // PRJ-provided entries are added after the XML ones, so a code they share takes the
            // entry put last.
            DEFAULT.add(DEFAULT.build(params));
        }
    }

    private CoordSysFactory() {
    }

    /**
     Adds a coordsys to the map.
     */
    @PrivateAPI
    public void add(CoordSys csys) {
        for (Code c : csys.getCodes()) {
            // A code already present is put again here, so the coordsys added last is the one
            // stored for it.
            m_coordSysMap.put(c.getCodeSpace(), c.getCode(), csys);
            switch (csys.getType()) {
                case GEOGRAPHIC:
                    // Geographic systems are also registered under their code with bounds
                    // stripped. This lets a lookup that omits bounds still find them. A null from
                    // removeBounds means there is nothing to strip.
                    final Code codeWithNoBounds = CoordSysUtilities.removeBounds(c);
                    if (codeWithNoBounds != null) {
                        m_coordSysMap.put(c.getCodeSpace(), codeWithNoBounds.getCode(), csys);
                    }
                    break;
                //TODO what about the other types?  What do we do with CompoundCoordSys?
            }
        }
    }

    /**
     Returns the coordsys for the given code, or throws UnknownCodeException if not found in the factory.

     @param codeSpace Code space (such as Authority) 
     @param code Code number for code space
     */
    public CoordSys getCoordSys(String codeSpace, String code) {
        return getCoordSys(codeSpace, code, true);
    }

    /**
     Returns the coordsys for the given code, or throws UnknownCodeException if not found in the factory.

     @param codeSpace Code space (such as Authority)
     @param codeNumber Code number for code space
     @param attemptParse set to true if a parser should be used if the coordsys is not found
     */
    @PrivateAPI
    public CoordSys getCoordSys(String codeSpace, String codeNumber, boolean attemptParse) {
        Code code = new Code(codeSpace, codeNumber);
        return getCoordSys(code, attemptParse);
    }

    /**
     Returns the coordsys for the given code, or throws UnknownCodeException if not found in the factory.
     */
    public CoordSys getCoordSys(Code code) {
        return getCoordSys(code, true);
    }

    /**
     Returns the coordsys for the given code, or throws UnknownCodeException if not found in the factory.
     */
    @PrivateAPI
    public CoordSys getCoordSys(Code code, boolean attemptParse) {
        // Lookup order: exact code, then a parse if one is allowed, then the same code with bounds
        // added. Any exception thrown by the parse propagates instead of falling through to the
        // bounds lookup.
        CoordSys result = m_coordSysMap.get(code);
        if (result == null && attemptParse) {
            result = attemptParse(code);
        }
        if (result == null) {
            result = getCoordSysFromCodeWithBounds(code);
        }
        if (result == null) {
            throw new UnknownCodeException(code);
        }
        return result;
    }

    /**
     Returns the coordsys for the given SRS name, or throws UnknownSRSNameException if not found in the factory.
     */
    @PrivateAPI
    public CoordSys getCoordSys(String srsName) {
        // Same lookup order as getCoordSys(Code, boolean), with parsing always enabled. It throws
        // UnknownSRSNameException carrying the raw name rather than the parsed code.
        Code code = Code.parse(srsName);
        CoordSys result = m_coordSysMap.get(code);
        if (result == null) {
            result = attemptParse(code);
        }
        if (result == null) {
            result = getCoordSysFromCodeWithBounds(code);
        }
        if (result == null) {
            throw new UnknownSRSNameException(srsName);
        }
        return result;
    }

    /**
     Parses a PRJ string and returns a CoordSys object
     */
    @PrivateAPI
    public CoordSys getCoordSysFromPRJ(final String s) {
        return getCoordSys(PRJCoordSysParser.parse(s));
    }

    /**
     Parses a MapBasic CoordSys string and returns a CoordSys object
     */
    @PrivateAPI
    public CoordSys getCoordSysFromMapBasic(final String s) {
        return getCoordSys(MapBasicCoordSysParser.parse(s));
    }

    @PrivateAPI
    public CoordSys getCoordSys(LegacyCoordSysParams params) {
        // attempt to resolve the params to a code first
        if (params.getCode() != null && params.getCodeSpace() != null) {
            try {
                return getCoordSys(params.getCodeSpace(), params.getCode(), false);
            } catch (Exception e) {
                // do nothing, not important
            }
        }

        CoordSys result = build(params);
        // The built coordsys is resolved to the registered instance through its first "mapinfo"
        // code, so callers share the factory's object. If that lookup fails, the freshly built one
        // is returned instead.
        final Code code = result.getCodes().getFirstCode("mapinfo");
        try {
            return getCoordSys(code, false);
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * Locates all of the mapinfo codes in the CoordSys and uses them to find all of the other codes
     * for that coordsys that the factory knows about.  The results are then returned as a CodeSet.  
     */
    @PrivateAPI
    public CodeSet getAllCodes(CoordSys coordSys) {
        List<Code> allCodes = new ArrayList<Code>();
        Collection<Code> mapinfoCodes = coordSys.getCodes().getCodes("mapinfo");
        for (Code mapinfoCode : mapinfoCodes) {
            // Collects the codes of every coordsys stored under each "mapinfo" code. A coordsys
            // with no "mapinfo" codes yields an empty CodeSet.
            final List<CoordSys> allCoords = m_coordSysMap.getAll(mapinfoCode);
            for (CoordSys coord : allCoords) {
                for (Code c : coord.getCodes()) {
                    allCodes.add(c);
                }
            }
        }
        CodeSet codeSet = new CodeSet(allCodes);
        return codeSet;
    }

    /**
     Takes the MapInfo parameters that define the coord sys and creates the internal
     <tt>CoordSys</tt> from those parameters
     @return The CoordSys based on the parameters
     */
    private CoordSys build(LegacyCoordSysParams params) {
        CoordSys result = null;
        int projectionType = params.getProjectionType();
        // Projection type 0 builds an engineering coordsys, which has no datum and no projection.
        // Type 1 builds a geographic one without a projection. Every other value is handed to
        // LegacyProjectionParser.
        if (projectionType != 0) {
            final GeodeticDatumOperation datum = LegacyCoordSysParser.buildDatumOperation(params);

            CodeSet codeSet = LegacyCoordSysParser.buildCodeSet(params);
            DoubleRect bounds = params.getBounds();
            for (Code code : codeSet) {
                DoubleRect newBounds = BOUNDS.get(code);
                if (newBounds != null) {
                    bounds = newBounds;
                    break;
                }
            }

            if (projectionType == 1) {
                result = new GeographicCoordSys(
                    params.getDisplayName(),
                    codeSet,
                    params.getAffineTransform(),
                    datum,
                    AngularUnit.DEGREE,
                    null,
                    bounds
                );
            } else {
                // A GeographicCoordSys is still built, with the projection passed as an argument.
                // It takes its ellipsoid and prime meridian from the datum operation built above.
                result = new GeographicCoordSys(
                    params.getDisplayName(),
                    codeSet,
                    params.getAffineTransform(),
                    datum,
                    AngularUnit.DEGREE,
                    LegacyProjectionParser.create(
                        projectionType,
                        params.getLinearUnit(),
                        datum.getGeodeticDatum().getEllipsoid(),
                        datum.getGeodeticDatum().getPrimeMeridian(),
                        params.getProjectionParams()
                    ),
                    bounds
                );
            }
        } else {
            result = new EngineeringCoordSys(
                params.getDisplayName(),
                LegacyCoordSysParser.buildCodeSet(params),
                params.getAffineTransform(),
                params.getLinearUnit()
            );
        }
        return result;
    }

    private CoordSys attemptParse(Code code) {
        CoordSys result = null;
        // Only the "mapinfo" code space, compared without regard to case, is ever parsed. Any
        // other code space returns null.
        if (code.getCodeSpace().equalsIgnoreCase("mapinfo")) {
            // The space after "coordsys" matters: "coordsys 1, 104" goes to the PRJ parser with
            // the prefix stripped, leaving "1, 104". A name with no space, or one that differs
            // only in case, goes down the MXJ branch.
            if (code.getCode().startsWith("coordsys ")) {
                result = getCoordSysFromPRJ(code.getCode().substring("coordsys ".length()));
            } else if (code.getCode().toLowerCase().startsWith("coordsys")) {
                // it's an MXJ string, go look for the MapBasic string
                String mapBasic = LegacyMXJCoordSysParser.getMapBasic(code);
                if (mapBasic != null) {
                    // Rebuilds a PRJ-style string of the form "\p<space>:<code>", followed by the
                    // MapBasic text. A null result from getMapBasic leaves result null, so the
                    // caller falls back to the bounds lookup.
                    result = getCoordSysFromPRJ(
                        "\"\\p" + code.getCodeSpace() + ':' + code.getCode() + "\"," + mapBasic
                    );
                }
            } else {
                // A code that is neither form is tried as PRJ text first. If that throws, it is
                // retried as a MapBasic string with "CoordSys " prepended. An exception from that
                // second parse is not caught and reaches the caller.
                try {
                    result = getCoordSysFromPRJ(code.getCode());
                } catch (Exception e) {
                    result = getCoordSysFromMapBasic("CoordSys " + code.getCode());
                }
            }
        }
        return result;
    }

    /**
     Returns all of the coordsys known to the factory.
     */
    @PrivateAPI
    public Set<CoordSys> getCoordSysSet() {
        return m_coordSysMap.values();
    }

    /**
     Returns all of the coordsys codes known to the factory.
     */
    @PrivateAPI
    public Set<Code> getCoordSysCodeSet() {
        return m_coordSysMap.keySet();
    }

    /**
     Adds a GeodeticDatumOperation to the factory under each of its codes.
     */
    @PrivateAPI
    public void add(GeodeticDatumOperation datum) {
        for (Code c : datum.getCodes()) {
            m_geodeticDatumOperationMap.put(c.getCodeSpace(), c.getCode(), datum);
        }
    }

    /**
     Returns the GeodeticDatumOperation for the given code.
     */
    @PrivateAPI
    public GeodeticDatumOperation getGeodeticDatumOperation(String codeSpace, String code) {
        return m_geodeticDatumOperationMap.get(codeSpace, code);
    }

    /**
     Returns the GeodeticDatumOperation for the given code.
     */
    @PrivateAPI
    public GeodeticDatumOperation getGeodeticDatumOperation(Code code) {
        return m_geodeticDatumOperationMap.get(code);
    }

    /**
     Returns the GeodeticDatumOperation for the given SRS name.
     */
    @PrivateAPI
    public GeodeticDatumOperation getGeodeticDatumOperation(String srsName) {
        return m_geodeticDatumOperationMap.get(srsName);
    }

    /**
     Returns a set of GeodeticDatumOperations for the given values.
     */
    @PrivateAPI
    public Set<GeodeticDatumOperation> getGeodeticDatumOperationSet(GeodeticDatum d,
        double shiftX, double shiftY, double shiftZ,
        double rotateX, double rotateY, double rotateZ,
        double scaleAdjust)
    {
        return m_geodeticDatumOperationMap.get(d, shiftX, shiftY, shiftZ,
            rotateX, rotateY, rotateZ, scaleAdjust);
    }

    /**
     Adds a GeodeticDatum to the factory under each of its codes.
     */
    @PrivateAPI
    public void add(GeodeticDatum datum) {
        for (Code c : datum.getCodes()) {
            m_geodeticDatumMap.put(c.getCodeSpace(), c.getCode(), datum);
        }
    }

    /**
     Returns the GeodeticDatum for the given code.
     */
    @PrivateAPI
    public GeodeticDatum getGeodeticDatum(String codeSpace, String code) {
        return m_geodeticDatumMap.get(codeSpace, code);
    }

    /**
     Returns the GeodeticDatum for the given code.
     */
    @PrivateAPI
    public GeodeticDatum getGeodeticDatum(Code code) {
        return m_geodeticDatumMap.get(code);
    }

    /**
     Returns the GeodeticDatum for the given SRS name.
     */
    @PrivateAPI
    public GeodeticDatum getGeodeticDatum(String srsName) {
        return m_geodeticDatumMap.get(srsName);
    }

    /**
     Returns the GeodeticDatum set for the given ellipsoid and prime meridian values.
     */
    @PrivateAPI
    public Set<GeodeticDatum> getGeodeticDatumSet(Ellipsoid e, PrimeMeridian primeMeridian) {
        return m_geodeticDatumMap.get(e, primeMeridian);
    }

    /**
     Adds an Ellipsoid to the factory under each of its codes.
     */
    @PrivateAPI
    public void add(Ellipsoid ellipsoid) {
        for (Code c : ellipsoid.getCodes()) {
            m_ellipsoidMap.put(c.getCodeSpace(), c.getCode(), ellipsoid);
        }
    }

    /**
     Returns the Ellipsoid for the given code.
     */
    @PrivateAPI
    public Ellipsoid getEllipsoid(String codeSpace, String code) {
        return m_ellipsoidMap.get(codeSpace, code);
    }

    /**
     Returns the Ellipsoid for the given code.
     */
    @PrivateAPI
    public Ellipsoid getEllipsoid(Code code) {
        return m_ellipsoidMap.get(code);
    }

    /**
     Returns the Ellipsoid for the given SRS name.
     */
    @PrivateAPI
    public Ellipsoid getEllipsoid(String srsName) {
        return m_ellipsoidMap.get(srsName);
    }

    /**
     Returns the Ellipsoid set for the given semi-major axis and inverse flattening values.
     */
    @PrivateAPI
    public Set<Ellipsoid> getEllipsoidSet(double semiMajorAxis, double inverseFlattening) {
        return m_ellipsoidMap.get(semiMajorAxis, inverseFlattening);
    }

    /**
     * Adds a <tt>IProjectionFactory</tt> to the factory.
     *
     * @param factory the projection factory to add.
     */
    @PrivateAPI
    public void add(IProjectionFactory factory) {
        for (Code c : factory.getSupportedCodes()) {
            m_projectionFactoryMap.put(c.getCodeSpace(), c.getCode(), factory);
        }
    }

    /**
     * Returns the projection factory for the given <tt>codeSpace</tt> and <tt>code</tt>.
     *
     * @param codeSpace The set of codes the projection factory belongs to.
     * @param code The code for the projection factory.
     * @return the projection factory.
     */
    @PrivateAPI
    public IProjectionFactory getProjectionFactory(String codeSpace, String code) {
        return m_projectionFactoryMap.get(codeSpace, code);
    }

    /**
     * Returns the projection factory for the given <tt>Code</tt>.
     *
     * @param code The code for the projection factory.
     * @return the projection factory.
     */
    @PrivateAPI
    public IProjectionFactory getProjectionFactory(Code code) {
        return m_projectionFactoryMap.get(code);
    }

    /**
     * Returns the projection factory for the given SRS name.
     *
     * @param srsName The SRS name for the projection factory.
     * @return the projection factory.
     */
    @PrivateAPI
    public IProjectionFactory getProjectionFactory(String srsName) {
        return m_projectionFactoryMap.get(srsName);
    }

    private static void readCoordSysConfig() {
        // The leading slash resolves the name from the classpath root, not from this class's
        // package.
        InputStream is = CoordSysFactory.class.getResourceAsStream(COORDSYS_XML_FILE);
        if (is == null) {
            throw new RuntimeException(new FileNotFoundException("coordsys.xml not found on the CLASSPATH."));
        }

        // Try-with-resources closes the reader, and through it the stream. Only XmlReaderException
        // is wrapped; any other runtime exception passes through unchanged.
        try (IXmlReader reader = new XmlReaderImpl(new BufferedInputStream(is), false)) {
            CoordSysConfigReader.read(reader, DEFAULT);
        } catch (XmlReaderException e) {
            throw new InvalidCoordSysXMLFileException(COORDSYS_XML_FILE, e);
        }
    }

    private CoordSys getCoordSysFromCodeWithBounds(Code codeWithNoBounds) {
        // Reverse of removeBounds in add(): finds a geographic entry registered with bounds when
        // the caller left them out.
        final Code codeWithBounds = CoordSysUtilities.addBounds(codeWithNoBounds);
        return m_coordSysMap.get(codeWithBounds);
    }
}
