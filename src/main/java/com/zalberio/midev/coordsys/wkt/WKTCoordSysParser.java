package com.zalberio.midev.coordsys.wkt;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.projection.AlbersEqualAreaConicFactory;
import com.zalberio.midev.coordsys.projection.AzimuthalEquidistantFactory;
import com.zalberio.midev.coordsys.projection.CassiniSoldnerFactory;
import com.zalberio.midev.coordsys.projection.CylindricalEqualAreaFactory;
import com.zalberio.midev.coordsys.projection.EckertIVFactory;
import com.zalberio.midev.coordsys.projection.EckertVIFactory;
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
import com.zalberio.midev.coordsys.projection.ProjectionParams;
import com.zalberio.midev.coordsys.projection.RectifiedSkewOrthomorphicFactory;
import com.zalberio.midev.coordsys.projection.RobinsonFactory;
import com.zalberio.midev.coordsys.projection.SinusoidalFactory;
import com.zalberio.midev.coordsys.projection.StereographicFactory;
import com.zalberio.midev.coordsys.projection.SwissObliqueMercatorFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS34JFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS34SFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorDenmarkS45BFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorFactory;
import com.zalberio.midev.coordsys.projection.TransverseMercatorFinlandFactory;
import com.zalberio.midev.coordsys.wkt.parser.CoordSysWKTParser;
import com.zalberio.midev.coordsys.wkt.parser.IWKTCoordSys;
import com.zalberio.midev.coordsys.wkt.parser.ParseException;
import com.zalberio.midev.coordsys.wkt.parser.TokenMgrError;
import com.zalberio.midev.coordsys.wkt.parser.WKTDatum;
import com.zalberio.midev.coordsys.wkt.parser.WKTGeographicCoordSys;
import com.zalberio.midev.coordsys.wkt.parser.WKTParameter;
import com.zalberio.midev.coordsys.wkt.parser.WKTPrimeMeridian;
import com.zalberio.midev.coordsys.wkt.parser.WKTProjectedCoordSys;
import com.zalberio.midev.coordsys.wkt.parser.WKTProjection;
import com.zalberio.midev.coordsys.wkt.parser.WKTSpheroid;
import com.zalberio.midev.coordsys.wkt.parser.WKTToWGS84;
import com.zalberio.midev.coordsys.wkt.parser.WKTUnit;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.Code;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WKT coordinate system parser.
 *
 */
final class WKTCoordSysParser {

    private static final Logger LOG = LoggerFactory.getLogger(WKTCoordSysParser.class);

    /**
     * This is an absolute difference on the conversion factor, not a relative one. It is wide
     * enough to absorb the digits WKT writers round off, but small factors need care: any two
     * angular units whose radian factors differ by less than 0.00001 cannot be told apart.
     */
    private static final double UNIT_TOLERANCE = .00001;

    /**
     * Maps a WKT PROJECTION name, matched exactly and case-sensitively, to the factory that builds
     * it. It is only consulted when the projection carries no authority code the default factory
     * can resolve. A null value is treated the same as a missing key: parseProjection throws
     * UnsupportedOperationException for either. Keep names listed here so they read as known but
     * unsupported, and give an entry a factory to enable it.
     */
    private static final Map<String, IProjectionFactory> PROJECTION_MAP = new HashMap<String, IProjectionFactory>();

    static {
        // Alaska CS27 zone 1 (EPSG OP 15001)
        PROJECTION_MAP.put("Alaska CS27 zone 1 (EPSG OP 15001)", null);
        // Albers_Conic_Equal_Area
        PROJECTION_MAP.put("Albers Conical Equal Area", new AlbersEqualAreaConicFactory());
        // American Samoa Lambert (EPSG OP 15300)
        PROJECTION_MAP.put("American Samoa Lambert (EPSG OP 15300)", null);
        // American Samoa Lambert (EPSG OP 15301)
        PROJECTION_MAP.put("American Samoa Lambert (EPSG OP 15301)", null);
        // Azimuthal Equidistant
        PROJECTION_MAP.put("Azimuthal Equidistant", new AzimuthalEquidistantFactory());
        // Brazil Polyconic (EPSG OP 19941)
        PROJECTION_MAP.put("Brazil Polyconic (EPSG OP 19941)", null);
        // Cassini
        PROJECTION_MAP.put("Cassini", new CassiniSoldnerFactory());
        // Cuba Norte (EPSG OP 18061)
        PROJECTION_MAP.put("Cuba Norte (EPSG OP 18061)", null);
        // Cuba Sur (EPSG OP 18062)
        PROJECTION_MAP.put("Cuba Sur (EPSG OP 18062)", null);
        // Cylindrical Equal Area
        PROJECTION_MAP.put("Cylindrical Equal Area", new CylindricalEqualAreaFactory());
        // EckertIV
        PROJECTION_MAP.put("Eckert IV", new EckertIVFactory());
        // EckertVI
        PROJECTION_MAP.put("Eckert VI", new EckertVIFactory());
        // Egyseges Orszagos Vetuleti (EPSG OP 19931)
        PROJECTION_MAP.put("Egyseges Orszagos Vetuleti (EPSG OP 19931)", null);
        // Europe Equal Area 2001 (EPSG OP 19986)
        PROJECTION_MAP.put("Europe Equal Area 2001 (EPSG OP 19986)", null);
        // France EuroLambert (EPSG OP 18086)
        PROJECTION_MAP.put("France EuroLambert (EPSG OP 18086)", null);
        // Gall
        PROJECTION_MAP.put("Gall", new GallFactory());
        // Greenland zone 1 east (EPSG OP 18421)
        PROJECTION_MAP.put("Greenland zone 1 east (EPSG OP 18421)", null);
        // Greenland zone 2 east (EPSG OP 18422)
        PROJECTION_MAP.put("Greenland zone 2 east (EPSG OP 18422)", null);
        // Greenland zone 2 west (EPSG OP 18432)
        PROJECTION_MAP.put("Greenland zone 2 west (EPSG OP 18432)", null);
        // Greenland zone 3 east (EPSG OP 18423)
        PROJECTION_MAP.put("Greenland zone 3 east (EPSG OP 18423)", null);
        // Greenland zone 3 west (EPSG OP 18433)
        PROJECTION_MAP.put("Greenland zone 3 west (EPSG OP 18433)", null);
        // Greenland zone 4 east (EPSG OP 18424)
        PROJECTION_MAP.put("Greenland zone 4 east (EPSG OP 18424)", null);
        // Greenland zone 4 west (EPSG OP 18434)
        PROJECTION_MAP.put("Greenland zone 4 west (EPSG OP 18434)", null);
        // Greenland zone 5 east (EPSG OP 18425)
        PROJECTION_MAP.put("Greenland zone 5 east (EPSG OP 18425)", null);
        // Greenland zone 5 west (EPSG OP 18435)
        PROJECTION_MAP.put("Greenland zone 5 west (EPSG OP 18435)", null);
        // Greenland zone 6 east (EPSG OP 18426)
        PROJECTION_MAP.put("Greenland zone 6 east (EPSG OP 18426)", null);
        // Greenland zone 6 west (EPSG OP 18436)
        PROJECTION_MAP.put("Greenland zone 6 west (EPSG OP 18436)", null);
        // Greenland zone 7 east (EPSG OP 18427)
        PROJECTION_MAP.put("Greenland zone 7 east (EPSG OP 18427)", null);
        // Greenland zone 7 west (EPSG OP 18437)
        PROJECTION_MAP.put("Greenland zone 7 west (EPSG OP 18437)", null);
        // Greenland zone 8 east (EPSG OP 18428)
        PROJECTION_MAP.put("Greenland zone 8 east (EPSG OP 18428)", null);
        // Guatemala Norte (EPSG OP 18211)
        PROJECTION_MAP.put("Guatemala Norte (EPSG OP 18211)", null);
        // Guatemala Sur (EPSG OP 18212)
        PROJECTION_MAP.put("Guatemala Sur (EPSG OP 18212)", null);
        // Hotine Oblique Mercator
        PROJECTION_MAP.put("Hotine Oblique Mercator", new HotineObliqueMercatorFactory());
        // Iceland Lambert 1900 (EPSG OP 19987)
        PROJECTION_MAP.put("Iceland Lambert 1900 (EPSG OP 19987)", null);
        // Iceland Lambert 1955 (EPSG OP 19988)
        PROJECTION_MAP.put("Iceland Lambert 1955 (EPSG OP 19988)", null);
        // India zone 0 (EPSG OP 18110)
        PROJECTION_MAP.put("India zone 0 (EPSG OP 18110)", null);
        // India zone I (1962 metres) (EPSG OP 18236)
        PROJECTION_MAP.put("India zone I (1962 metres) (EPSG OP 18236)", null);
        // India zone I (1975 metres) (EPSG OP 18231)
        PROJECTION_MAP.put("India zone I (1975 metres) (EPSG OP 18231)", null);
        // India zone I (EPSG OP 18111)
        PROJECTION_MAP.put("India zone I (EPSG OP 18111)", null);
        // India zone IIa (1962 metres) (EPSG OP 18237)
        PROJECTION_MAP.put("India zone IIa (1962 metres) (EPSG OP 18237)", null);
        // India zone IIa (1975 metres) (EPSG OP 18232)
        PROJECTION_MAP.put("India zone IIa (1975 metres) (EPSG OP 18232)", null);
        // India zone IIa (EPSG OP 18112)
        PROJECTION_MAP.put("India zone IIa (EPSG OP 18112)", null);
        // India zone IIb (1937 metres) (EPSG OP 18238)
        PROJECTION_MAP.put("India zone IIb (1937 metres) (EPSG OP 18238)", null);
        // India zone IIb (1975 metres) (EPSG OP 18235)
        PROJECTION_MAP.put("India zone IIb (1975 metres) (EPSG OP 18235)", null);
        // India zone IIb (EPSG OP 18113)
        PROJECTION_MAP.put("India zone IIb (EPSG OP 18113)", null);
        // India zone IIIa (1975 metres) (EPSG OP 18233)
        PROJECTION_MAP.put("India zone IIIa (1975 metres) (EPSG OP 18233)", null);
        // India zone IIIa (EPSG OP 18114)
        PROJECTION_MAP.put("India zone IIIa (EPSG OP 18114)", null);
        // India zone IVa (1975 metres) (EPSG OP 18234)
        PROJECTION_MAP.put("India zone IVa (1975 metres) (EPSG OP 18234)", null);
        // India zone IVa (EPSG OP 18116)
        PROJECTION_MAP.put("India zone IVa (EPSG OP 18116)", null);
        // Iraq zone (EPSG OP 19906)
        PROJECTION_MAP.put("Iraq zone (EPSG OP 19906)", null);
        // Jamaica (Old Grid) (EPSG OP 19909)
        PROJECTION_MAP.put("Jamaica (Old Grid) (EPSG OP 19909)", null);
        // Jamaica National Grid (EPSG OP 19910)
        PROJECTION_MAP.put("Jamaica National Grid (EPSG OP 19910)", null);
        // Krovak
        PROJECTION_MAP.put("Krovak (EPSG OP 19952)", new KrovakFactory());
        // Laborde Grid (EPSG OP 19911)
        PROJECTION_MAP.put("Laborde Grid (EPSG OP 19911)", null);
        // Lambert_Azimuthal_Equal_Area
        PROJECTION_MAP.put("Lambert Azimuthal Equal Area", new LambertAzimuthalEqualAreaFactory());
        // Lambert Centre France (EPSG OP 18092)
        PROJECTION_MAP.put("Lambert Centre France (EPSG OP 18092)", null);
        // Lambert_Conformal_Conic
        PROJECTION_MAP.put("Lambert Conformal Conic", new LambertConformalConicFactory());
        // Lambert_Conformal_Conic_2SP
        PROJECTION_MAP.put("Lambert_Conformal_Conic_2SP", new LambertConformalConicFactory());
        // Lambert_Conformal_Conic_Belgium_1972
        PROJECTION_MAP.put("Lambert Conformal Conic (Belgium 1972)",
                new LambertConformalConicBelgium1972Factory());
        // Lambert Corse (EPSG OP 18094)
        PROJECTION_MAP.put("Lambert Corse (EPSG OP 18094)", null);
        // Lambert Nord France (EPSG OP 18091)
        PROJECTION_MAP.put("Lambert Nord France (EPSG OP 18091)", null);
        // Lambert Sud France (EPSG OP 18093)
        PROJECTION_MAP.put("Lambert Sud France (EPSG OP 18093)", null);
        // Lambert zone I (EPSG OP 18081)
        PROJECTION_MAP.put("Lambert zone I (EPSG OP 18081)", null);
        // Lambert zone II (EPSG OP 18082)
        PROJECTION_MAP.put("Lambert zone II (EPSG OP 18082)", null);
        // Lambert zone III (EPSG OP 18083)
        PROJECTION_MAP.put("Lambert zone III (EPSG OP 18083)", null);
        // Lambert zone IV (EPSG OP 18084)
        PROJECTION_MAP.put("Lambert zone IV (EPSG OP 18084)", null);
        // Landesvermessung 1995 (EPSG OP 19950)
        PROJECTION_MAP.put("Landesvermessung 1995 (EPSG OP 19950)", null);
        // Levant Zone (EPSG OP 19940)
        PROJECTION_MAP.put("Levant Zone (EPSG OP 19940)", null);
        // Maracaibo Grid (EPSG OP 18261)
        PROJECTION_MAP.put("Maracaibo Grid (EPSG OP 18261)", null);
        // Maracaibo Grid (M1) (EPSG OP 18260)
        PROJECTION_MAP.put("Maracaibo Grid (M1) (EPSG OP 18260)", null);
        // Maracaibo Grid (M3) (EPSG OP 18262)
        PROJECTION_MAP.put("Maracaibo Grid (M3) (EPSG OP 18262)", null);
        // Maracaibo La Rosa Grid (EPSG OP 18263)
        PROJECTION_MAP.put("Maracaibo La Rosa Grid (EPSG OP 18263)", null);
        // Mercator
        PROJECTION_MAP.put("Mercator", new MercatorFactory());
        // Michigan Oblique Mercator (meters) (EPSG OP 12150)
        PROJECTION_MAP.put("Michigan Oblique Mercator (meters) (EPSG OP 12150)", null);
        // Miller Cylindrical
        PROJECTION_MAP.put("Miller Cylindrical", new MillerFactory());
        // Mollweide
        PROJECTION_MAP.put("Mollweide", new MollweideFactory());
        // Nakhl e Taqi Oblique Mercator (EPSG OP 19951)
        PROJECTION_MAP.put("Nakhl e Taqi Oblique Mercator (EPSG OP 19951)", null);
        // Netherlands East Indies Equatorial Zone (EPSG OP 19905)
        PROJECTION_MAP.put("Netherlands East Indies Equatorial Zone (EPSG OP 19905)", null);
        // New Zealand Map Grid
        PROJECTION_MAP.put("New Zealand Map Grid", new NewZealandMapGridFactory());
        // New Zealand Map Grid (EPSG OP 19917)
        PROJECTION_MAP.put("New Zealand Map Grid (EPSG OP 19917)", null);
        // NNCS
        PROJECTION_MAP.put("NNCS", null);
        // Nord Algerie (ancienne) (EPSG OP 18011)
        PROJECTION_MAP.put("Nord Algerie (ancienne) (EPSG OP 18011)", null);
        // Nord Algerie (EPSG OP 18021)
        PROJECTION_MAP.put("Nord Algerie (EPSG OP 18021)", null);
        // Nord de Guerre (EPSG OP 19903)
        PROJECTION_MAP.put("Nord de Guerre (EPSG OP 19903)", null);
        // Nord Maroc (EPSG OP 18131)
        PROJECTION_MAP.put("Nord Maroc (EPSG OP 18131)", null);
        // Nord Tunisie (EPSG OP 18181)
        PROJECTION_MAP.put("Nord Tunisie (EPSG OP 18181)", null);
        // Oblique Stereographic
        PROJECTION_MAP.put("Oblique Stereographic", null);
        // Plate Carree (EPSG OP 19968)
        PROJECTION_MAP.put("Plate Carree (EPSG OP 19968)", null);
        // Polar Stereographic
        PROJECTION_MAP.put("Polar Stereographic", null);
        // Polyconic
        PROJECTION_MAP.put("Polyconic", new PolyconicFactory());
        // Popular Visualisation Mercator
        PROJECTION_MAP.put("Popular Visualisation Mercator", null);
        // Popular Visualisation Pseudo-Mercator
        PROJECTION_MAP.put("Popular Visualisation Pseudo-Mercator", null);
        // Popular Visualisation Pseudo-Mercator 1026
        PROJECTION_MAP.put("Popular Visualisation Pseudo-Mercator 1026", null);
        // Portugal Bonne (EPSG OP 19979)
        PROJECTION_MAP.put("Portugal Bonne (EPSG OP 19979)", null);
        // Rectified Skew Orthomorphic Borneo Grid (chains) (EPSG OP 19956)
        PROJECTION_MAP.put("Rectified Skew Orthomorphic Borneo Grid (chains) (EPSG OP 19956)",
                new RectifiedSkewOrthomorphicFactory());
        // Rectified Skew Orthomorphic Borneo Grid (feet) (EPSG OP 19957)
        PROJECTION_MAP.put("Rectified Skew Orthomorphic Borneo Grid (feet) (EPSG OP 19957)",
                new RectifiedSkewOrthomorphicFactory());
        // Rectified Skew Orthomorphic Borneo Grid (metres) (EPSG OP 19958)
        PROJECTION_MAP.put("Rectified Skew Orthomorphic Borneo Grid (metres) (EPSG OP 19958)",
                new RectifiedSkewOrthomorphicFactory());
        // Rectified Skew Orthomorphic Malaya Grid (EPSG OP 19935)
        PROJECTION_MAP.put("Rectified Skew Orthomorphic Malaya Grid (EPSG OP 19935)", null);
        // Robinson
        PROJECTION_MAP.put("Robinson", new RobinsonFactory());
        // Sahara (EPSG OP 18133)
        PROJECTION_MAP.put("Sahara (EPSG OP 18133)", null);
        // Sahara Nord (EPSG OP 18134)
        PROJECTION_MAP.put("Sahara Nord (EPSG OP 18134)", null);
        // Sahara Sud (EPSG OP 18135)
        PROJECTION_MAP.put("Sahara Sud (EPSG OP 18135)", null);
        // Sinusoidal
        PROJECTION_MAP.put("Sinusoidal", new SinusoidalFactory());
        // South African Survey Grid zone 15 (EPSG OP 17515)
        PROJECTION_MAP.put("South African Survey Grid zone 15 (EPSG OP 17515)", null);
        // South African Survey Grid zone 17 (EPSG OP 17517)
        PROJECTION_MAP.put("South African Survey Grid zone 17 (EPSG OP 17517)", null);
        // South African Survey Grid zone 19 (EPSG OP 17519)
        PROJECTION_MAP.put("South African Survey Grid zone 19 (EPSG OP 17519)", null);
        // South African Survey Grid zone 21 (EPSG OP 17521)
        PROJECTION_MAP.put("South African Survey Grid zone 21 (EPSG OP 17521)", null);
        // South African Survey Grid zone 23 (EPSG OP 17523)
        PROJECTION_MAP.put("South African Survey Grid zone 23 (EPSG OP 17523)", null);
        // South African Survey Grid zone 25 (EPSG OP 17525)
        PROJECTION_MAP.put("South African Survey Grid zone 25 (EPSG OP 17525)", null);
        // South African Survey Grid zone 27 (EPSG OP 17527)
        PROJECTION_MAP.put("South African Survey Grid zone 27 (EPSG OP 17527)", null);
        // South African Survey Grid zone 29 (EPSG OP 17529)
        PROJECTION_MAP.put("South African Survey Grid zone 29 (EPSG OP 17529)", null);
        // South African Survey Grid zone 31 (EPSG OP 17531)
        PROJECTION_MAP.put("South African Survey Grid zone 31 (EPSG OP 17531)", null);
        // South African Survey Grid zone 33 (EPSG OP 17533)
        PROJECTION_MAP.put("South African Survey Grid zone 33 (EPSG OP 17533)", null);
        // South West African Survey Grid zone 11 (EPSG OP 17611)
        PROJECTION_MAP.put("South West African Survey Grid zone 11 (EPSG OP 17611)", null);
        // South West African Survey Grid zone 13 (EPSG OP 17613)
        PROJECTION_MAP.put("South West African Survey Grid zone 13 (EPSG OP 17613)", null);
        // South West African Survey Grid zone 15 (EPSG OP 17615)
        PROJECTION_MAP.put("South West African Survey Grid zone 15 (EPSG OP 17615)", null);
        // South West African Survey Grid zone 17 (EPSG OP 17617)
        PROJECTION_MAP.put("South West African Survey Grid zone 17 (EPSG OP 17617)", null);
        // South West African Survey Grid zone 19 (EPSG OP 17619)
        PROJECTION_MAP.put("South West African Survey Grid zone 19 (EPSG OP 17619)", null);
        // South West African Survey Grid zone 21 (EPSG OP 17621)
        PROJECTION_MAP.put("South West African Survey Grid zone 21 (EPSG OP 17621)", null);
        // South West African Survey Grid zone 23 (EPSG OP 17623)
        PROJECTION_MAP.put("South West African Survey Grid zone 23 (EPSG OP 17623)", null);
        // South West African Survey Grid zone 25 (EPSG OP 17625)
        PROJECTION_MAP.put("South West African Survey Grid zone 25 (EPSG OP 17625)", null);
        // Spain (EPSG OP 19921)
        PROJECTION_MAP.put("Spain (EPSG OP 19921)", null);
        // SPCS83 Alaska zone 1 (meters) (EPSG OP 15031)
        PROJECTION_MAP.put("SPCS83 Alaska zone 1 (meters) (EPSG OP 15031)", null);
        // Stereographic
        PROJECTION_MAP.put("Stereographic", new StereographicFactory());
        // Sud Algerie (ancienne) (EPSG OP 18012)
        PROJECTION_MAP.put("Sud Algerie (ancienne) (EPSG OP 18012)", null);
        // Sud Algerie (EPSG OP 18022)
        PROJECTION_MAP.put("Sud Algerie (EPSG OP 18022)", null);
        // Sud Maroc (EPSG OP 18132)
        PROJECTION_MAP.put("Sud Maroc (EPSG OP 18132)", null);
        // Sud Tunisie (EPSG OP 18182)
        PROJECTION_MAP.put("Sud Tunisie (EPSG OP 18182)", null);
        // Swiss New Grid (EPSG OP 19922)
        PROJECTION_MAP.put("Swiss New Grid (EPSG OP 19922)", null);
        // Swiss_Oblique_Mercator
        PROJECTION_MAP.put("Swiss Oblique Mercator", new SwissObliqueMercatorFactory());
        // Swiss Old Grid (EPSG OP 19923)
        PROJECTION_MAP.put("Swiss Old Grid (EPSG OP 19923)", null);
        // Syria Lambert (EPSG OP 19948)
        PROJECTION_MAP.put("Syria Lambert (EPSG OP 19948)", null);
        // Terre Adelie Polar Stereographic (EPSG OP 19983)
        PROJECTION_MAP.put("Terre Adelie Polar Stereographic (EPSG OP 19983)", null);
        // Transverse_Mercator.
        PROJECTION_MAP.put("Transverse_Mercator", new TransverseMercatorFactory());
        // The underscore and space spellings are both registered because the lookup is exact. Each
        // spelling needs its own entry to reach the same factory.
        PROJECTION_MAP.put("Transverse Mercator", new TransverseMercatorFactory());
        // Transverse Mercator Danish System 34 Jylland-Fyn
        PROJECTION_MAP.put("Transverse Mercator Danish System 34 Jylland-Fyn",
                new TransverseMercatorDenmarkS34JFactory());
        // Transverse Mercator Danish System 45 Bornholm
        PROJECTION_MAP.put("Transverse Mercator Danish System 45 Bornholm",
                new TransverseMercatorDenmarkS45BFactory());
        // Transverse Mercator Finnish KKJ
        PROJECTION_MAP.put("Transverse Mercator Finnish KKJ", new TransverseMercatorFinlandFactory());
        // Transverse Mercator Sjaelland
        PROJECTION_MAP.put("Transverse Mercator Sjaelland", new TransverseMercatorDenmarkS34SFactory());
        // Tunisia Mining Grid (EPSG OP 19937)
        PROJECTION_MAP.put("Tunisia Mining Grid (EPSG OP 19937)", null);
        // Universal Polar Stereographic North (EPSG OP 16061)
        PROJECTION_MAP.put("Universal Polar Stereographic North (EPSG OP 16061)", null);
        // Universal Polar Stereographic South (EPSG OP 16161)
        PROJECTION_MAP.put("Universal Polar Stereographic South (EPSG OP 16161)", null);
        // US National Atlas Equal Area (EPSG OP 19965)
        PROJECTION_MAP.put("US National Atlas Equal Area (EPSG OP 19965)", null);
        // UTM grid system (northern hemisphere) (EPSG OP 16000)
        PROJECTION_MAP.put("UTM grid system (northern hemisphere) (EPSG OP 16000)", null);
        // UTM grid system (southern hemisphere) (EPSG OP 16100)
        PROJECTION_MAP.put("UTM grid system (southern hemisphere) (EPSG OP 16100)", null);
        // Winkel III
        PROJECTION_MAP.put("Winkel III", null);
        // World Mercator
        PROJECTION_MAP.put("World Mercator", null);
    }

    /**
     * This is a static utility, and instances are never created.
     */
    private WKTCoordSysParser() {
    }

    /**
     * Parses a coordinate system constructed using WKT(http://www.opengeospatial.org/standards/wkt-crs)
     * and returns the corresponding CoordSys.
     * 
     * @param wkt the WKT representation of the coordinate system
     * @return the CoordSys instance of the supplied WKT representation
     */
    public static CoordSys parse(final String wkt) {
        IWKTCoordSys wktCoordSys = null;

        try {
            // The grammar parser reads from the string. Both its checked ParseException and its
            // lexer's TokenMgrError, which is an Error, must be caught to turn bad input into a
            // null result.
            final CoordSysWKTParser parser = new CoordSysWKTParser(new StringReader(wkt));
            wktCoordSys = parser.parse();
        } catch (ParseException pe) {
            LOG.warn("Exception parsing " + wkt + ": " + pe.getMessage(), pe);
            // A syntax error yields null after a warning. Errors found later, such as an unknown
            // unit, projection or parameter, propagate as runtime exceptions instead.
            return null;
        } catch (TokenMgrError tme) {
            LOG.warn("Exception parsing " + wkt + ": " + tme.getMessage(), tme);
            return null;
        }

        // This overload dispatches on the parsed tree's type.
        return parse(wktCoordSys);
    }

    private static CoordSys parse(final IWKTCoordSys coordsys) {
        CoordSys result;
        // Only geographic and projected systems are handled. Any other parsed type throws instead
        // of returning null.
        if(coordsys instanceof WKTGeographicCoordSys) {
            result = parseGeoGCS((WKTGeographicCoordSys)coordsys);
        } else if (coordsys instanceof WKTProjectedCoordSys) {
            result = parseProjGCS((WKTProjectedCoordSys)coordsys);
        } else {
            throw new UnsupportedOperationException("Unsupported coordsys type: " + coordsys.getClass());
        }
        return result;
    }

    private static CoordSys parseProjGCS(final WKTProjectedCoordSys coordSys) {
        // A known authority or name short-circuits everything below it. In that case the
        // projection, units and parameters in the WKT are not read at all.
        CoordSys result = findUsingAuthorityOrName(coordSys.getName(), coordSys.getAuthority());
        if(result != null) {
            return result;
        }

        // The base geographic system may itself come from the library. The prime meridian and the
        // ellipsoid used for the projection parameters are therefore taken from the resolved
        // datum, not from the WKT text. Angles are read in the base system's angular unit.
        final GeographicCoordSys geographicCsys = parseGeoGCS(coordSys.getGeographicCoordSys());
        final IProjectionFactory projectionFactory = parseProjection(coordSys.getProjection());
        final LinearUnit linearUnit = parseLinearUnit(coordSys.getLinearUnit());
        final ProjectionParams params = parseProjectionParams(
                coordSys.getProjectionParameters(),
                linearUnit,
                geographicCsys.getAngularUnit(),
                geographicCsys.getGeodeticDatumOperation().getGeodeticDatum().getEllipsoid(),
                geographicCsys.getGeodeticDatumOperation().getGeodeticDatum().getPrimeMeridian());

        // The projected system reuses the base system's affine transform, datum operation and
        // angular unit, and adds the projection built from the parsed parameters.
        return new GeographicCoordSys(
                coordSys.getName(),
                new CodeSet(),
                geographicCsys.getAffineTransform(),
                geographicCsys.getGeodeticDatumOperation(),
                geographicCsys.getAngularUnit(),
                projectionFactory.createProjection(params));
    }

    private static GeographicCoordSys parseGeoGCS(final WKTGeographicCoordSys coordSys) {
        GeographicCoordSys result = findUsingAuthorityOrName(coordSys.getName(), coordSys.getAuthority());
        if(result != null) {
            return result;
        }

        // The unit is resolved first because both the prime meridian longitude and the later
        // projection angles are interpreted in it.
        final AngularUnit angularUnit = parseAngularUnit(coordSys.getUnit());
        final PrimeMeridian primeMeridian = parsePrimeM(coordSys.getPrimeMeridian(), angularUnit);
        // The spheroid axis is always read in metres here, whatever linear unit a projected system
        // declares.
        final GeodeticDatumOperation datumOperation = parseDatumOperation(
                coordSys.getDatum(),
                primeMeridian,
                LinearUnit.METER);

        // A geographic system built from WKT has no affine transform and no projection, and gets
        // an empty code set.
        return new GeographicCoordSys(coordSys.getName(), new CodeSet(),
                null,
                datumOperation,
                angularUnit,
                null);
    }


    /**
     * This lookup goes in order. First it tries the authority code. If that fails, it maps the
     * name to an EPSG code and looks that up. It returns null when neither finds anything, so the
     * caller then builds the system from the WKT contents.
     */
    private static GeographicCoordSys findUsingAuthorityOrName(final String name, final Code authority) {
        GeographicCoordSys result;
        if(authority != null) {
            try {
                // An unknown authority code, or one naming another kind of system, falls back to
                // the name like a missing one.
                result = (GeographicCoordSys) CoordSysFactory.getDefaultCoordSysFactory()
                        .getCoordSys(authority);
                if(result != null) {
                    return result;
                }
            } catch (Exception e) {
                // ignore - try the name
            }
        }

        // fall back to looking up the EPSG code by name
        final String epsgCode = EPSGNameToCodeMapping.getCode(name);
        if (epsgCode != null) {
            try {
                // Failures in the name-based EPSG lookup are swallowed so that an unknown or
                // unusable code falls back to building from the WKT.
                result = (GeographicCoordSys) CoordSysFactory.getDefaultCoordSysFactory()
                        .getCoordSys("epsg", epsgCode, false);

                if(result != null) {
                    return result;
                }
            } catch (Exception e) {
                // ignore - result will be null
            }
        }
        return null;
    }

    private static GeodeticDatumOperation parseDatumOperation(
            final WKTDatum datum,
            final PrimeMeridian primeMeridian,
            final LinearUnit linearUnit) {

        if(datum.getAuthority() != null) {
            GeodeticDatumOperation result = CoordSysFactory.getDefaultCoordSysFactory()
                    .getGeodeticDatumOperation(datum.getAuthority());
            if(result != null) {
                return result;
            }
        }

        GeodeticDatum geodeticDatum = null;

        final String name = datum.getName();
        final String token = "(EPSG ID ";
        // A datum name embedding "(EPSG ID n)" lets the EPSG datum be reused even without an
        // AUTHORITY clause. The code is taken as the text between the token and the next closing
        // parenthesis. For example, "Foo (EPSG ID 6326)" gives "6326".
        final int index = name.indexOf(token);

        if(index != -1) {
            final int startIndex = index+token.length();
            final int endIndex = name.indexOf(')', startIndex);
            final String epsgCode = name.substring(startIndex, endIndex);

            geodeticDatum = CoordSysFactory.getDefaultCoordSysFactory()
                    .getGeodeticDatum("epsg", epsgCode);
        }

        // This is reached when there is no embedded code or the code is not found. The datum is
        // then matched by its ellipsoid and prime meridian only, and the datum name does not take
        // part.
        if(geodeticDatum == null) {
            final Ellipsoid ellipsoid = parseSpheroid(datum.getSpheroid(), linearUnit);

            final Set<GeodeticDatum> datumSet = CoordSysFactory.getDefaultCoordSysFactory()
                    .getGeodeticDatumSet(ellipsoid, primeMeridian);

            if(!datumSet.isEmpty()) {
                // When several library datums share the same ellipsoid and prime meridian, the one
                // returned is whichever the set's iterator yields first. Which one that is depends
                // on the set the factory returns.
                geodeticDatum = datumSet.iterator().next();
            } else {
                geodeticDatum = new GeodeticDatum(name, new CodeSet(), ellipsoid, primeMeridian);
            }
        }

        // A datum without TOWGS84 gets a zero shift, rotation and scale, so the resulting
        // operation treats it as coincident with WGS84.
        WKTToWGS84 params = datum.getToWGS84();
        if(params == null) {
            params = new WKTToWGS84(0, 0, 0, 0, 0, 0, 0);
        }

        // A new operation is always built from the WKT name and shift parameters, even when the
        // datum itself came from the library. Only an authority hit on the datum returns the
        // library operation unchanged.
        return new GeodeticDatumOperation(name, new CodeSet(),
                geodeticDatum,
                params.getDx(),
                params.getDy(),
                params.getDz(),
                params.getEx(),
                params.getEy(),
                params.getEz(),
                params.getPpm());
    }

    private static Ellipsoid parseSpheroid(final WKTSpheroid spheroid, final LinearUnit linearUnit) {

        if(spheroid.getAuthority() != null) {
            Ellipsoid result = CoordSysFactory.getDefaultCoordSysFactory()
                    .getEllipsoid(spheroid.getAuthority());
            if(result != null) {
                return result;
            }
        }

        // Ellipsoids are matched by semi-major axis and inverse flattening. Matching on these
        // values rather than the name lets differently named WKT spheroids map onto a library
        // ellipsoid. As with datums, the first element of the set is taken.
        final Set<Ellipsoid> ellipsoidSet = CoordSysFactory.getDefaultCoordSysFactory().getEllipsoidSet(
                spheroid.getSemiMajorAxis(),
                spheroid.getInverseFlattening());

        if(!ellipsoidSet.isEmpty()) {
            return ellipsoidSet.iterator().next();
        }

        // This fallback ellipsoid takes its axis in the unit passed in. Every caller here passes
        // METER.
        return new Ellipsoid(
                spheroid.getName(),
                new CodeSet(),
                spheroid.getSemiMajorAxis(),
                spheroid.getInverseFlattening(),
                linearUnit);
    }

    private static PrimeMeridian parsePrimeM(final WKTPrimeMeridian primeMeridian, final AngularUnit angularUnit) {
        if(angularUnit == AngularUnit.DEGREE) {
            // This is exact double equality against the library constants. A Paris longitude
            // written with fewer or more digits will not match, and falls through to a new,
            // unnamed-by-library PrimeMeridian with the same value. Shared constants are returned
            // only when the unit is DEGREE, because the constants' longitudes are compared as raw
            // numbers.
            if((primeMeridian == null) || (primeMeridian.getLongitude() == PrimeMeridian.GREENWICH.getLongitude())) {
                return PrimeMeridian.GREENWICH;
            }
            if(primeMeridian.getLongitude() == PrimeMeridian.PARIS.getLongitude()) {
                return PrimeMeridian.PARIS;
            }
            if(primeMeridian.getLongitude() == PrimeMeridian.FERRO.getLongitude()) {
                return PrimeMeridian.FERRO;
            }
        }
        // This is reached for non-degree units and for degree longitudes that match none of the
        // three constants. The WKT name and value are kept as given, in the geographic system's
        // angular unit.
        return new PrimeMeridian(primeMeridian.getName(), primeMeridian.getLongitude(), angularUnit);
    }

    /**
     * The authority code is tried first. Failing that, the name is looked up in PROJECTION_MAP,
     * and unknown or unsupported names throw.
     */
    private static IProjectionFactory parseProjection(final WKTProjection projection) {

        if(projection.getAuthority() != null) {
            IProjectionFactory result = CoordSysFactory.getDefaultCoordSysFactory()
                    .getProjectionFactory(projection.getAuthority());
            if(result != null) {
                return result;
            }
        }

        final IProjectionFactory result = PROJECTION_MAP.get(projection.getName());

        if(result == null) {
            throw new UnsupportedOperationException("Unsupported projection: " + projection.getName());
        }
        return result;
    }

    private static ProjectionParams parseProjectionParams(
            final List<WKTParameter> parameterList,
            final LinearUnit linearUnit,
            final AngularUnit angularUnit,
            final Ellipsoid e,
            final PrimeMeridian primeMeridian) {

        // Each parameter starts at the library default, so a WKT that omits a parameter gets that
        // default rather than failing. Scale factor defaults to 1.0.
        Angle originLongitude = ProjectionParams.DEFAULT_ORIGIN_LONGITUDE;
        Angle originLatitude = ProjectionParams.DEFAULT_ORIGIN_LATITUDE;
        Angle standardParallel1 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_1;
        Angle standardParallel2 = ProjectionParams.DEFAULT_STANDARD_PARALLEL_2;
        Angle azimuth = ProjectionParams.DEFAULT_AZIMUTH;
        Angle bearing = ProjectionParams.DEFAULT_BEARING;
        double scaleFactor = 1.0;
        Offset falseEasting = ProjectionParams.DEFAULT_FALSE_EASTING;
        Offset falseNorthing = ProjectionParams.DEFAULT_FALSE_NORTHING;
        final Angle range = ProjectionParams.DEFAULT_RANGE;

        // Later duplicates overwrite earlier ones. Pairs that are treated as aliases also
        // overwrite each other: Latitude_Of_Origin and Latitude_Of_Center, Central_Meridian and
        // Longitude_Of_Center, and Pseudo_Standard_Parallel_1 and Standard_Parallel_1. The last
        // one listed wins. Names are compared without regard to case.
        for(WKTParameter param : parameterList) {
            final String name = param.getName();
            final double value = param.getValue();

            if(name.equalsIgnoreCase("Latitude_Of_Origin")) {
                // Angles are read in the base geographic system's angular unit, and offsets in the
                // projected system's linear unit.
                originLatitude = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Latitude_Of_Center")) {
                originLatitude = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Longitude_Of_Center")) {
                originLongitude = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Central_Meridian")) {
                originLongitude = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Scale_Factor")) {
                scaleFactor = value;
            } else if(name.equalsIgnoreCase("False_Easting")) {
                falseEasting = new Offset(value, linearUnit);
            } else if(name.equalsIgnoreCase("False_Northing")) {
                falseNorthing = new Offset(value, linearUnit);

            // hotine mercator.
            } else if(name.equalsIgnoreCase("Azimuth")) {
                azimuth = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Bearing")) {
                bearing = new Angle(value, angularUnit);

            // lambert conic conformal.
            } else if(name.equalsIgnoreCase("Pseudo_Standard_Parallel_1")) {
                standardParallel1 = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Standard_Parallel_1")) {
                standardParallel1 = new Angle(value, angularUnit);
            } else if(name.equalsIgnoreCase("Standard_Parallel_2")) {
                standardParallel2 = new Angle(value, angularUnit);

            } else {
                // Any parameter name not listed above rejects the whole WKT. A new projection that
                // needs another parameter must be added here as well.
                throw new IllegalArgumentException("Unknown projection parameter: " + name);
            }
        }

        return new ProjectionParams(
                linearUnit,
                e,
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
    }

    private static LinearUnit parseLinearUnit(final WKTUnit elUnit) {
        LinearUnit best = null;
        double bestDiff = UNIT_TOLERANCE;
        for(LinearUnit unit : LinearUnit.values()) {
            final double tempVal = LinearUnit.convert(1, unit, LinearUnit.METER);
            // A WKT UNIT gives its size as metres per unit, so each known unit is converted
            // one-to-metres and compared. With a tolerance of 0.00001, a WKT factor of 0.3048
            // matches a unit for which one unit converts to 0.3048 metres. The closest unit within
            // tolerance wins, so units that lie that close are still told apart.
            final double diff = Math.abs(tempVal - elUnit.getConversionFactor());
            if (diff < bestDiff) {
                best = unit;
                bestDiff = diff;
            }
        }
        if (best != null) {
            return best;
        }

        throw new IllegalArgumentException("Unknown linear unit: " + elUnit.getName());
    }

    private static AngularUnit parseAngularUnit(final WKTUnit elUnit) {
        for(AngularUnit unit : AngularUnit.values()) {
            final double tempVal = AngularUnit.convert(1, unit, AngularUnit.RADIAN);
            // Angular units are matched the same way, against radians per unit. A degree converts
            // to about 0.0174532925 radians, so a WKT factor of 0.0174532925199433 lands well
            // inside the 0.00001 tolerance. Units that close together resolve to whichever comes
            // first in AngularUnit.values().
            if (Math.abs(tempVal - elUnit.getConversionFactor()) < UNIT_TOLERANCE) {
                return unit;
            }
        }

        throw new IllegalArgumentException("Unknown angular unit: " + elUnit.getName());
    }
}
