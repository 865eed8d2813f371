package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * A geographic coordinate system is a coordinate system, which is usually defined on ellipsoidal 
 * coordinates on some geodetic datum. ESRI and OGC Well-known Text (WKT) written to *.prj files 
 * are used in GIS and other software to define geographic coordinate systems.
 * <p>
 * The Well-known Text specification names are:
 * <ul>
 * <li>GEOGCS - Geographic coordinate system.</li>
 * <li>DATUM</li>
 * <li>SPHEROID</li>
 * <li>TOWGS84</li>
 * <li>PRIMEM - Prime meridian</li> 
 * <li>UNIT - This is for angular units.</li>
 * </ul>
 * <p>
 * Example:
 * <p>
 * <code>
 * GEOGCS["GCS_WGS_1984",DATUM["D_WGS_1984",SPHEROID["WGS_1984",6378137,298.257223563]],<br>
 * PRIMEM["Greenwich",0],UNIT["Degree",0.017453292519943295]]
 * </code> 
 * 
 */

public final class WKTGeographicCoordSys implements IWKTCoordSys {

	private final String m_name;
	private final WKTDatum m_datum;
	private final WKTPrimeMeridian m_primeMeridian;
	private final WKTUnit m_unit;
	private final WKTTwinAxis m_twinAxis;
	private final Code m_authority;

	/**
	 * 
	 * <p>
	 * 
	 * <code>
	 * GEOGCS[<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;"OnScreenName",<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;DATUM["Datum",...],<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;PRIMEM["Prime meridian",...],<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;UNIT["Angle unit in radians",...]<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;AXIS["Lon",EAST],<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;AXIS["Lat",NORTH],<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;AUTHORITY["Xxxxxx", "000"]<br> 
	 * ]
	 * </code>
	 * </p>
	 * 
	 * @param name	A name associated with the geographic coordinate system.
	 * @param datum Name and details of the geodetic datum on which
     * the geographic coordinate is based.
	 * @param primeMeridian Defines the initial meridian from which 
	 * 						longitudes are calculated.
	 * @param unit Defines the unit of angular measurements.
	 * @param twinAxis Optional. Defines the interpretation of the coordinates.
	 * @param authority Optional. Authority code.
	 */
	public WKTGeographicCoordSys(String name, WKTDatum datum, WKTPrimeMeridian primeMeridian, WKTUnit unit,
			WKTTwinAxis twinAxis, Code authority) {
		m_name = name;
		m_datum = datum;
		m_primeMeridian = primeMeridian;
		m_unit = unit;
		m_twinAxis = twinAxis;
		m_authority = authority;
	}

	public String getName() {
		return m_name;
	}

	public WKTDatum getDatum() {
		return m_datum;
	}

	public WKTPrimeMeridian getPrimeMeridian() {
		return m_primeMeridian;
	}

	public WKTUnit getUnit() {
		return m_unit;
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
