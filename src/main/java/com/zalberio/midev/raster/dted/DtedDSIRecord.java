package com.zalberio.midev.raster.dted;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents a DTED Data Set Identification (DSI) record: 648 bytes, of which the four
 * corners (bytes 205-264, as DDMMSSH latitudes and DDDMMSSH longitudes) are kept, in decimal
 * degrees.
 */
public class DtedDSIRecord extends DtedObject
{
	public double sw_lat;
	public double sw_lon;
	public double nw_lat;
	public double nw_lon;
	public double ne_lat;
	public double ne_lon;
	public double se_lat;
	public double se_lon;

	/**
	 * Reads the record, leaving the stream at the first byte after it; a wrong "DSI" sentinel
	 * throws.
	 */
	public DtedDSIRecord(ImageInputStream iis) throws IOException
	{
		// The sentinel takes bytes 1-3. The 201 skipped bytes bring the stream to byte 205, where
		// the corners start.
		String rec_sentinel = RasterHandlerUtilities.readFixedLengthString(iis, 3);
		if (!"DSI".equals(rec_sentinel))
		{
			throw new IOException("Bad DSI Sentinel");
		}
		// Security, product, datum and origin fields come before the corners.
		iis.skipBytes(201);
		// The record stores the corners as SW, NW, NE, SE, each latitude (7 bytes) before its
		// longitude (8 bytes), 60 bytes in all. Reordering these calls would assign the wrong
		// corners.
		sw_lat = readAngle(iis, 2);
		sw_lon = readAngle(iis, 3);
		nw_lat = readAngle(iis, 2);
		nw_lon = readAngle(iis, 3);
		ne_lat = readAngle(iis, 2);
		ne_lon = readAngle(iis, 3);
		se_lat = readAngle(iis, 2);
		se_lon = readAngle(iis, 3);
		// 3 + 201 + 60 = 264 bytes have been read, so this skips 384 more to end the record at 648
		// bytes.
		iis.skipBytes(length() - 264);
	}

	/**
	 * Reads degrees (degreeDigits digits), minutes, seconds and a hemisphere letter; S and W give
	 * negative angles.
	 */
	private static double readAngle(ImageInputStream iis, int degreeDigits) throws IOException
	{
		// Example: "453015N" is 45 + 30/60 + 15/3600 = 45.50417 degrees, and "0073000W" is -7.5.
		// Digits that don't parse become an IOException.
		String field = RasterHandlerUtilities.readFixedLengthString(iis, degreeDigits + 5);
		try
		{
			double degrees = Integer.parseInt(field.substring(0, degreeDigits).trim());
			double minutes = Integer.parseInt(field.substring(degreeDigits, degreeDigits + 2).trim());
			double seconds = Integer.parseInt(field.substring(degreeDigits + 2, degreeDigits + 4).trim());
			// Lower-case s and w also count as negative. Any other letter gives a positive angle.
			char hemisphere = Character.toUpperCase(field.charAt(degreeDigits + 4));
			double angle = degrees + minutes / 60.0 + seconds / 3600.0;
			return hemisphere == 'S' || hemisphere == 'W' ? -angle : angle;
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Bad DSI corner: " + field, e);
		}
	}

	public long length()
	{
		return 648;
	}

	@Override
	public String toString()
	{
		return "***DSI*** NW(" + nw_lon + "," + nw_lat + ") SW(" + sw_lon + "," + sw_lat + ") NE(" + ne_lon + "," + ne_lat
				+ ") SE(" + se_lon + "," + se_lat + ")";
	}
}
