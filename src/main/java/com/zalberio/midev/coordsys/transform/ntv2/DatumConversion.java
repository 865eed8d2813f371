package com.zalberio.midev.coordsys.transform.ntv2;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;

/**
 * An NTv2 grid file registered for a pair of datum operations.
 */
public class DatumConversion
{
	private final GeodeticDatumOperation m_source;
	private final GeodeticDatumOperation m_destination;
	private final String m_file;

	/**
	 * Keeps the three arguments as given, with no checks; a null value shows up only where a
	 * getter's result is used.
	 */
	public DatumConversion(GeodeticDatumOperation source, GeodeticDatumOperation destination, String file)
	{
		m_source = source;
		m_destination = destination;
		m_file = file;
	}

	public GeodeticDatumOperation getSource()
	{
		return m_source;
	}

	public GeodeticDatumOperation getDestination()
	{
		return m_destination;
	}

	/**
	 * @return the classpath name of the grid file.
	 */
	public String getFile()
	{
		return m_file;
	}
}
