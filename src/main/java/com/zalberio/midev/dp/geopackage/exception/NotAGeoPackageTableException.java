/*
 * Signals that a table is not a GeoPackage table. The table name and extra information become the
 * message arguments, in that order, and are also kept so handlers can read them without parsing
 * the message.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class NotAGeoPackageTableException extends GeoPackageDataAccessException
{

	private static final String MESSAGE_KEY = "GeoPackageEx_NotAGeoPackageTable";

	private final String m_tableName;
	private final String m_information;

    public NotAGeoPackageTableException(final String tableName, final String information)
    {
        super(MESSAGE_KEY, tableName, information);
		m_tableName = tableName;
		m_information = information;
    }

	public String getTableName()
	{
		return m_tableName;
	}

	public String getInformation()
	{
		return m_information;
	}

}
