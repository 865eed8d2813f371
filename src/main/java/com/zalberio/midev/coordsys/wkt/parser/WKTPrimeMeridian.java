package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * Models the well known text <code>PRIMEM</code> definition.
 * <p>
 * <code>
 * PRIMEM[<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;"&lt;Prime meridian name&gt;",<br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Longitude&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Authority&gt;<br> 
 * ]
 * </code>
 * </p>
 * 
 */
public final class WKTPrimeMeridian {
	/**
	 * Holds the PRIMEM name together with its longitude and optional authority.
	 */
	private final String m_name;
	/**
	 * Stored as given in the WKT text; no unit conversion is applied.
	 */
	private final double m_longitude;
	private final Code m_authority;

	public WKTPrimeMeridian(String name, double longitude, Code authority) {
		m_name = name;
		m_longitude = longitude;
		m_authority = authority;
	}

	public String getName() {
		return m_name;
	}

	public double getLongitude() {
		return m_longitude;
	}

	public Code getAuthority() {
		return m_authority;
	}
}
