/*
 * Signals that a file is not a GeoPackage. The file name and extra information become the message
 * arguments, in that order, and are also kept so handlers can read them without parsing the
 * message.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class NotAGeoPackageFileException extends GeoPackageDataAccessException
{

	private static final String MESSAGE_KEY = "GeoPackageEx_NotAGeoPackageFile";

	private final String m_fileName;
	private final String m_information;

    public NotAGeoPackageFileException(final String fileName, final String information)
    {
        super(MESSAGE_KEY, fileName, information);
		m_fileName = fileName;
		m_information = information;
    }

	public String getFileName()
	{
		return m_fileName;
	}

	public String getInformation()
	{
		return m_information;
	}

}
