package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

import java.util.List;

/**
 * 
 * A projected coordinate system is a coordinate system which is based on some map projection and 
 * a corresponding geographic coordinate system. ESRI and OGC Well-known Text (WKT) written to 
 * *.prj files are used in GIS and other software to define projected coordinate systems.
 * <p>
 * The Well-known Text specification names are:
 * <ul>
 * <li>GEOGCS - Geographic coordinate system.</li>
 * <li>PROJECTION - Projection method e.g. obliqueStereographic</li>
 * <li>PARAMETER - Projection parameter, such as 
 * central_meridian, latitude_of_center, longitude_of_center, 
 * standard_parallel_1, standard_parallel_2, azimuth, 
 * false_easting, false_northing, scale_factor</li>
 * <li>UNIT - This is for linear units.</li>
 * </ul>
 * 
 */
public final class WKTProjectedCoordSys implements IWKTCoordSys {

	private final String m_name;
	private final WKTGeographicCoordSys m_geographicCoordSys;
	private final WKTProjection m_projection;
	private final List<WKTParameter> m_projectionParameters;
	private final WKTUnit m_linearUnit;
	private final WKTTwinAxis m_twinAxis;
	private final Code m_authority;

	/**
	 * 
	 * <p>
	 * <code>
	 *   PROJCS[<b><i>OnscreenName</i></b>,<br>
	 *       &nbsp;&nbsp;GEOGCS[...],<br>
	 *       &nbsp;&nbsp;PROJECTION[...],<br>
	 *       &nbsp;&nbsp;PARAMETER[...],<br>
	 *       &nbsp;&nbsp;UNIT[...]<br>
	 *   ]
	 * </code>
	 * 
	 * <p>
	 * Example:
	 * <code><pre>
	 * PROJCS["Transverse_Mercator",
	 * GEOGCS["GCS_North_American_1927",
	 * DATUM["D_North_American_1927",
	 * SPHEROID["Clarke_1866",6378206.4,
	 * 294.9786982]],
	 * PRIMEM["Greenwich",0],
	 * UNIT["Degree",0.017453292519943295]],
	 * PROJECTION["Transverse_Mercator"],
	 * PARAMETER["False_Easting",500000],
	 * PARAMETER["False_Northing",0],
	 * PARAMETER["Central_Meridian",-104.75],
	 * PARAMETER["Latitude_Of_Origin",30.5],
	 * PARAMETER["Scale_Factor",1],
	 * UNIT["Meter",1]]       
	 * </pre></code>
	 * 
	 * @param name						A name associated with the projected coordinate system.
	 * @param geographicCoordSys Describes the underlying geographic coordinate system which should 
	 * 									have a dimension two. If the projected coordinate system has a third 
	 * 									axis called up or down, then the geographic coordinate system should 
	 * 									still have two axes called north and east.
	 * @param projection Name of the associated projection method.
	 * @param projectionParameters Describes a parameter value of a projection. Some parameters have a number 
	 * 								as a value, others have a string or an enumerated type value.
	 * @param linearUnit Defines the unit of linear measurements.
	 * @param twinAxis Optional. Defines the interpretation of the coordinates.
	 * @param authority Optional. Authority code.
	 */
	public WKTProjectedCoordSys(String name, WKTGeographicCoordSys geographicCoordSys, WKTProjection projection,
			List<WKTParameter> projectionParameters, WKTUnit linearUnit, WKTTwinAxis twinAxis, Code authority) {
		m_name = name;
		m_geographicCoordSys = geographicCoordSys;
		m_projection = projection;
		m_projectionParameters = projectionParameters;
		m_linearUnit = linearUnit;
		m_twinAxis = twinAxis;
		m_authority = authority;
	}

	public String getName() {
		return m_name;
	}

	public WKTGeographicCoordSys getGeographicCoordSys() {
		return m_geographicCoordSys;
	}

	public WKTProjection getProjection() {
		return m_projection;
	}

	/**
	 * Returns the same list object that was passed in, not a copy.
	 */
	public List<WKTParameter> getProjectionParameters() {
		return m_projectionParameters;
	}

	public WKTUnit getLinearUnit() {
		return m_linearUnit;
	}

	/**
	 * Null unless the WKT gave an AXIS pair.
	 */
	public WKTTwinAxis getTwinAxis() {
		return m_twinAxis;
	}

	/**
	 * Null unless the WKT gave an AUTHORITY clause.
	 */
	public Code getAuthority() {
		return m_authority;
	}
}
