/*
 * Checks how WKT text and .prj files become coordinate systems. A registered root EPSG authority
 * gives the registered instance, while an unknown code or no authority leads to a system built
 * from the contents. Text that is cut short or lacks a usable definition gives null. Further tests
 * cover names matched against EPSG names, ESRI text without a datum shift, angles in grads and the
 * US survey foot.
 */
package com.zalberio.midev.coordsys.wkt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.LinearUnit;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WKTCoordSysProviderTest {

    /**
     * A NAD83 Transverse Mercator definition with central meridian -123 (UTM zone 10) that follows
     * the PROJCS name; its closing bracket is left out so tests can append an AUTHORITY before
     * closing it.
     */
    private static final String UTM10_BODY =
        "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
        + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],"
        + "UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Transverse_Mercator\"],"
        + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
        + "PARAMETER[\"Central_Meridian\",-123.0],PARAMETER[\"Scale_Factor\",0.9996],"
        + "PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]";

    private static CoordSys registered(String epsg) {
        return CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg", epsg);
    }

    @Test
    void projcsTextIsBuiltFromItsContents() {
        CoordSys cs = WKTCoordSysProvider.getCoordSys("PROJCS[\"NAD_1983_UTM_Zone_10N\"," + UTM10_BODY + "]");
        // With no authority, the result only has to be equivalent to EPSG 26910, not the same
        // instance.
        assertTrue(registered("26910").equivalent(cs));
    }

    @Test
    void rootAuthorityGivesTheRegisteredSystem() {
        // The contents describe NAD83 zone 10, yet the registered EPSG 32633 instance comes back,
        // so a registered root authority takes precedence over the contents.
        assertSame(registered("32633"), WKTCoordSysProvider.getCoordSys(
            "PROJCS[\"WGS 84 / UTM zone 33N\"," + UTM10_BODY + ",AUTHORITY[\"EPSG\",\"32633\"]]"));
    }

    @Test
    void unknownAuthorityFallsBackToTheContents() {
        // 999999 is not a registered EPSG code, so the contents decide and the result matches zone
        // 10.
        CoordSys cs = WKTCoordSysProvider.getCoordSys(
            "PROJCS[\"Some UTM\"," + UTM10_BODY + ",AUTHORITY[\"EPSG\",\"999999\"]]");
        assertTrue(registered("26910").equivalent(cs));
    }

    @Test
    void unregisteredAuthorityOfTheSdkCodeSpaceIsParsed() {
        CoordSys cs = WKTCoordSysProvider.getCoordSys("GEOGCS[\"x\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\","
            + "6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433],"
            + "AUTHORITY[\"mapinfo\",\"coordsys 1,33\"]]");
        // The contents name the WGS 84 datum, yet the result matches NAD83, so the mapinfo code in
        // the authority is parsed and used in place of the contents.
        assertTrue(CoordSysConstants.longLatNAD83.equivalent(cs));
    }

    @Test
    void prjFileWithGeogcsNameKnownToEpsg(@TempDir Path dir) throws Exception {
        File prj = dir.resolve("nad27.prj").toFile();
        Files.write(prj.toPath(), ("GEOGCS[\"NAD27\",DATUM[\"North_American_Datum_1927\","
            + "SPHEROID[\"Clarke 1866\",6378206.4,294.978698213898,AUTHORITY[\"EPSG\",\"7008\"]],"
            + "TOWGS84[-8,160,176,0,0,0,0]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433],"
            + "AXIS[\"Lat\",NORTH],AXIS[\"Long\",EAST]]").getBytes(Charset.defaultCharset()));
        // The file has a TOWGS84 clause and latitude-first axes, yet the exact NAD27 constant
        // comes back, matched through its GEOGCS name.
        assertSame(CoordSysConstants.longLatNAD27, WKTCoordSysProvider.getCoordSys(prj));
    }

    @Test
    void esriBritishNationalGridWithoutToWgs84LandsOnEpsg27700() {
        CoordSys cs = WKTCoordSysProvider.getCoordSys("PROJCS[\"British_National_Grid\",GEOGCS[\"GCS_OSGB_1936\","
            + "DATUM[\"D_OSGB_1936\",SPHEROID[\"Airy_1830\",6377563.396,299.3249646]],PRIMEM[\"Greenwich\",0.0],"
            + "UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",400000.0],"
            + "PARAMETER[\"False_Northing\",-100000.0],PARAMETER[\"Central_Meridian\",-2.0],"
            + "PARAMETER[\"Scale_Factor\",0.9996012717],PARAMETER[\"Latitude_Of_Origin\",49.0],UNIT[\"Meter\",1.0]]");
        DirectPosition ll = new DirectPosition(-1, 52);
        DirectPosition got = CoordSysConstants.longLatWGS84.createCoordTransform(cs).transform(ll, new DirectPosition());
        DirectPosition epsg = CoordSysConstants.longLatWGS84.createCoordTransform(registered("27700")).transform(ll, new DirectPosition());
        // The two projected results must lie within 1 metre of each other, even though the ESRI
        // text carries no TOWGS84 clause.
        assertEquals(0, Math.hypot(got.getX() - epsg.getX(), got.getY() - epsg.getY()), 1);
    }

    @Test
    void textThatIsNoWktGivesNull() {
        // Text cut off mid-definition, a geocentric GEOCCS and a PROJCS without PROJECTION each
        // give null rather than an exception.
        assertNull(WKTCoordSysProvider.getCoordSys("PROJCS[\"cut\",GEOGCS["));
        assertNull(WKTCoordSysProvider.getCoordSys("GEOCCS[\"geocentric\",DATUM[\"x\",SPHEROID[\"y\",1,0]]]"));
        assertNull(WKTCoordSysProvider.getCoordSys("PROJCS[\"no projection\"," + UTM10_BODY.replace(
            "PROJECTION[\"Transverse_Mercator\"],", "") + "]"));
    }

    @Test
    void epsgNamesFromBothHalvesOfTheTable() {
        assertEquals("26910", EPSGNameToCodeMapping.getCode("NAD83 / UTM zone 10N"));
        // Underscores in place of spaces still find the EPSG name.
        assertEquals("32633", EPSGNameToCodeMapping.getCode("WGS_84_/_UTM_zone_33N"));
        assertNull(EPSGNameToCodeMapping.getCode("No such system"));
    }

    @Test
    void projectionAnglesAreReadInTheGrads() {
        // central meridian 100 grads is 90 degrees east
        CoordSys cs = WKTCoordSysProvider.getCoordSys("PROJCS[\"grad TM\",GEOGCS[\"grad system\",DATUM[\"D_WGS_1984\","
            + "SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Grad\",0.015707963267948967]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],"
            + "PARAMETER[\"Central_Meridian\",100.0],PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],"
            + "UNIT[\"Meter\",1.0]]");
        // Longitude 90 on the equator lies on the central meridian, so it maps to the false
        // easting 500000 and northing 0; a central meridian read as 100 degrees would put it
        // elsewhere.
        DirectPosition p = CoordSysConstants.longLatWGS84.createCoordTransform(cs).transform(new DirectPosition(90, 0), new DirectPosition());
        assertEquals(500000, p.getX(), 1e-6);
        assertEquals(0, p.getY(), 1e-6);
    }

    @Test
    void usSurveyFeetAreToldFromInternationalFeet() {
        // The Foot_US factor of 0.3048006096012192 metres must yield SURVEY_FOOT, not the
        // international foot of 0.3048.
        CoordSys cs = WKTCoordSysProvider.getCoordSys("PROJCS[\"Some survey feet grid\","
            + UTM10_BODY.replace("UNIT[\"Meter\",1.0]", "UNIT[\"Foot_US\",0.3048006096012192]") + "]");
        assertEquals(LinearUnit.SURVEY_FOOT, ((GeographicCoordSys) cs).getProjection().getProjectionParams().getLinearUnit());
    }
}
