package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * Spheroid.
 * <p>
 * <code>
 * SPHEROID["&lt;Spheroid name&gt;", &lt;Semi-major axis&gt;, &lt;Inverse flattening&gt;,
 * &lt;Authority&gt;]
 * </code>
 * </p>
 * <p>
 * <code>
 * SPHEROID["Bessel_1841",6377397.155,299.1528128]
 * </code>
 * 
 */
public final class WKTSpheroid {

	private final String m_name;
	private final double m_semiMajorAxis;
	private final double m_inverseFlattening;
	private final Code m_authority;

	/**
	 * Constructor.
	 * @param name Spheroid name.
	 * @param semiMajorAxis Semi-major axis in meters.
	 * @param inverseFlattening Inverse of flattening.
	 * @param authority Optional. Authority code.
	 */
	public WKTSpheroid(String name, double semiMajorAxis, double inverseFlattening, Code authority) {
		m_name = name;
		m_semiMajorAxis = semiMajorAxis;
		m_inverseFlattening = inverseFlattening;
		m_authority = authority;
	}

	public String getName() {
		return m_name;
	}

	public double getSemiMajorAxis() {
		return m_semiMajorAxis;
	}

	public double getInverseFlattening() {
		return m_inverseFlattening;
	}

	/**
	 * Null when the SPHEROID has no AUTHORITY.
	 */
	public Code getAuthority() {
		return m_authority;
	}
}
